package com.quavovia.world;

import com.quavovia.demon.InfinityMaze;
import com.mojang.serialization.Codec;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Paints the part of the Infinity Maze that falls into the chunk holding the placement origin.
 * The maze is looked up by the level seed.
 */
public class CastleMazeFeature extends Feature<NoneFeatureConfiguration> {

    public CastleMazeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        ChunkPos cp = new ChunkPos(ctx.m_159777_());
        // The maze is keyed by the level seed, so every chunk of one world paints from the same
        // maze.
        InfinityMaze maze = InfinityMaze.of(ctx.m_159774_().m_7328_());
        // Placement counts as done only when paint returns more than zero.
        return maze.paint(ctx.m_159774_(), cp.f_45578_, cp.f_45579_) > 0;
    }
}
