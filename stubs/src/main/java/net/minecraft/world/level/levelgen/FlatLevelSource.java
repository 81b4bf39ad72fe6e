// Plain stand-in for net.minecraft.world.level.levelgen.FlatLevelSource, written for this project.
package net.minecraft.world.level.levelgen;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Flat terrain: the same layers in every column from the bottom of the level up, then the biome's
 * placed features, step by step, in each new chunk.
 */
public class FlatLevelSource extends ChunkGenerator {
    private final List<BlockState> layers;
    private final Holder<Biome> biome;

    public FlatLevelSource(List<BlockState> layers, Holder<Biome> biome) {
        this.layers = layers;
        this.biome = biome;
    }

    @Override
    public void generate(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.m_7697_();
        int minY = level.getMinBuildHeight();
        for (int i = 0; i < layers.size(); i++) {
            BlockState state = layers.get(i);
            if (state.m_60795_()) continue;
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(new BlockPos(pos.m_45604_() + x, minY + i, pos.m_45605_() + z), state);
                }
            }
        }
        WorldgenRandom random = new WorldgenRandom(level.m_7328_() + pos.f_45578_ * 341873128712L + pos.f_45579_ * 132897987541L);
        for (List<PlacedFeature> step : biome.m_203334_().allFeatures()) {
            for (PlacedFeature feature : step) feature.place(level, random, pos);
        }
    }

    /** The first free y above the layers. */
    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return level.getMinBuildHeight() + layers.size();
    }
}
