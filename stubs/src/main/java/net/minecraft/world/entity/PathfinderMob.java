// Plain stand-in for net.minecraft.world.entity.PathfinderMob, written for this project.
package net.minecraft.world.entity;

public class PathfinderMob {
}
