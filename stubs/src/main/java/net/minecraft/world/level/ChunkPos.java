// Plain stand-in for net.minecraft.world.level.ChunkPos, written for this project.
package net.minecraft.world.level;

public class ChunkPos {
}
