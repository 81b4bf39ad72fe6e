// Plain stand-in for net.minecraft.world.entity.Mob, written for this project.
package net.minecraft.world.entity;

public class Mob {
}
