// Plain stand-in for net.minecraft.server.level.ServerChunkCache, written for this project.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

/** A server level's chunk source: its generator and the generator's random state. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ChunkGenerator getGenerator() { return level.generator(); }

    public RandomState m_214994_() { return level.randomState(); }

    /** Chunks load as soon as they are asked for, so ticking the cache has nothing left to do. */
    public void m_201698_(BooleanSupplier hasTimeLeft, boolean tickChunks) {
    }
}
