// Plain stand-in for net.minecraft.world.level.biome.Biomes, written for this project.
package net.minecraft.world.level.biome;

public class Biomes {
}
