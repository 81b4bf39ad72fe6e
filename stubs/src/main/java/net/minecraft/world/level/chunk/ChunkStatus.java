// Plain stand-in for net.minecraft.world.level.chunk.ChunkStatus, written for this project.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
}
