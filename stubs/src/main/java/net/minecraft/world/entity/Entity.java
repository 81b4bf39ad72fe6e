// Plain stand-in for net.minecraft.world.entity.Entity, written for this project.
package net.minecraft.world.entity;

public class Entity {
}
