// Plain stand-in for net.minecraft.world.level.chunk.LevelChunk, written for this project.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
