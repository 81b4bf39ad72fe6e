// Plain stand-in for net.minecraft.world.entity.TamableAnimal, written for this project.
package net.minecraft.world.entity;

public class TamableAnimal {
}
