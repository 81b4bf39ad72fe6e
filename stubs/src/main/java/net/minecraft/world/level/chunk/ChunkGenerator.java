// Plain stand-in for net.minecraft.world.level.chunk.ChunkGenerator, written for this project.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
