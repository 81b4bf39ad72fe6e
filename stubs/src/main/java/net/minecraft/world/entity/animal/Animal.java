// Plain stand-in for net.minecraft.world.entity.animal.Animal, written for this project.
package net.minecraft.world.entity.animal;

public class Animal {
}
