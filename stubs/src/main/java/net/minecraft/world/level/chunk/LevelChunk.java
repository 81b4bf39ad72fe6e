// Plain stand-in for net.minecraft.world.level.chunk.LevelChunk, written for this project.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A chunk of a level. */
public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level.getMinBuildHeight(), level.getMaxBuildHeight() - level.getMinBuildHeight());
        this.level = level;
    }

    public Level getLevel() { return level; }
}
