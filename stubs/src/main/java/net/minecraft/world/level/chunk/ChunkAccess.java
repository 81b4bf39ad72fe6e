// Plain stand-in for net.minecraft.world.level.chunk.ChunkAccess, written for this project.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
