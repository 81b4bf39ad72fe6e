// Plain stand-in for net.minecraft.world.level.levelgen.WorldgenRandom, written for this project.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom {
}
