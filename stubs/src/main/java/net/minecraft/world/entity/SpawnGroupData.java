// Plain stand-in for net.minecraft.world.entity.SpawnGroupData, written for this project.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
