// Plain stand-in for net.minecraft.world.entity.LivingEntity, written for this project.
package net.minecraft.world.entity;

public class LivingEntity {
}
