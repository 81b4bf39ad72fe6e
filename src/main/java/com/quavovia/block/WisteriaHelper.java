/*
 * Scans a box around a center position for the wisteria block and returns the first match, or null
 * if there is none.
 */
package com.quavovia.block;

import com.quavovia.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

import org.jetbrains.annotations.Nullable;

public final class WisteriaHelper {

    public static final int REPEL_RADIUS = 6;
    public static final int SPAWN_BLOCK_RADIUS = 8;

    @Nullable
    public static BlockPos findNear(LevelReader level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // The vertical span is half the horizontal one, truncated. Radius 6 scans dy -3..3 with dx
        // and dz -6..6, which is 7×13×13 = 1183 positions; radius 5 gives dy -2..2.
        for (int dy = -radius / 2; dy <= radius / 2; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    p.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    // The loaded check comes first, so block states are read only at positions the
                    // level reports as loaded.
                    if (level.m_46805_(p) && level.m_8055_(p).m_60713_(ModBlocks.WISTERIA.get())) {
                        return p.m_7949_();
                    }
                }
            }
        }
        return null;
    }

    private WisteriaHelper() {
    }
}
