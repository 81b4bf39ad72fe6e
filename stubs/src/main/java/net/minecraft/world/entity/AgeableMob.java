// Plain stand-in for net.minecraft.world.entity.AgeableMob, written for this project.
package net.minecraft.world.entity;

public class AgeableMob {
}
