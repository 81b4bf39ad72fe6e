// Plain stand-in for net.minecraft.world.level.chunk.ChunkGenerator, written for this project.
package net.minecraft.world.level.chunk;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Fills a level's new chunks. This base places nothing (an empty world); the server's generator
 * overrides generate and the heights.
 */
public class ChunkGenerator {
    /** Called once when a chunk of the level is first created, before anything else reads it. */
    public void generate(ServerLevel level, LevelChunk chunk) {
    }

    public int m_6337_() { return 63; }

    /** The height of the generated terrain at (x, z), before features. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.getMinBuildHeight();
    }

    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return m_214096_(x, z, type, level, random) - 1;
    }
}
