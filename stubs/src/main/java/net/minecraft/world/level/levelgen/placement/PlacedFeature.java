// Plain stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature, written for this project.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * A feature as the data places it: once in 1/{@code rarity} chunks, at the chunk's corner or a
 * random spot in it, on the heightmap's surface when one is given.
 */
public class PlacedFeature {
    private final Feature<?> feature;
    private final int rarity;
    private final boolean inSquare;
    private final Heightmap.Types heightmap;

    public PlacedFeature(Feature<?> feature, int rarity, boolean inSquare, Heightmap.Types heightmap) {
        this.feature = feature;
        this.rarity = rarity;
        this.inSquare = inSquare;
        this.heightmap = heightmap;
    }

    /** Places the feature in the chunk as its placement says; true when it placed something. */
    public boolean place(WorldGenLevel level, RandomSource random, ChunkPos chunk) {
        if (rarity > 1 && random.m_188503_(rarity) != 0) return false;
        int x = chunk.m_45604_() + (inSquare ? random.m_188503_(16) : 0);
        int z = chunk.m_45605_() + (inSquare ? random.m_188503_(16) : 0);
        int y = heightmap == null ? 0 : level.m_6924_(heightmap, x, z);
        return place(feature, level, random, new BlockPos(x, y, z));
    }

    private static <FC> boolean place(Feature<FC> feature, WorldGenLevel level, RandomSource random, BlockPos origin) {
        return feature.m_142674_(new FeaturePlaceContext<>(level, random, origin));
    }
}
