// Plain stand-in for net.minecraft.world.level.biome.Biome, written for this project.
package net.minecraft.world.level.biome;

public class Biome {
}
