// Plain stand-in for net.minecraft.world.level.WorldGenLevel, written for this project.
package net.minecraft.world.level;

public class WorldGenLevel {
}
