/*
 * Checks world features by counting blocks. count walks every block column from chunk fromChunkX
 * across the given number of chunks in x, and the same number of chunks from z 0. For each column
 * it counts the positions the predicate accepts, from the y that m_141937_ gives up to
 * getMaxBuildHeight. The tests expect wisteria and logs in the Final Selection dimension and a
 * castle maze of solid blocks around the Infinity Castle stage.
 */
package com.quavovia.world;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.demon.InfinityCastle;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E7: wisteria groves grow in the Final Selection's wisteria mountains, and the castle maze is painted in the castle dimension. */
class FeaturesTest {

    private static int count(ServerLevel level, int fromChunkX, int chunks, Predicate<BlockPos> match) {
        int n = 0;
        // Shifting a chunk number left by 4 gives its first block x, so fromChunkX 5000 with 12
        // chunks covers x from 80000 to 80191.
        for (int x = fromChunkX << 4; x < (fromChunkX + chunks) << 4; x++) {
            for (int z = 0; z < chunks << 4; z++) {
                for (int y = level.m_141937_(); y < level.getMaxBuildHeight(); y += 1) {
                    if (match.test(new BlockPos(x, y, z))) n++;
                }
            }
        }
        return n;
    }

    @Test
    void wisteriaGrovesGrowInTheSelectionWood() {
        ServerLevel wood = StandInLauncher.server().m_129880_(ModDimensions.FINAL_SELECTION);
        int wisteria = count(wood, 5000, 12, p -> wood.m_8055_(p).m_60713_(ModBlocks.WISTERIA.get()));
        int logs = count(wood, 5000, 12, p -> wood.m_8055_(p).m_60713_(Blocks.f_50004_));
        assertTrue(wisteria > 20 && logs > 3, wisteria + " wisteria, " + logs + " logs");
    }

    @Test
    void theCastleMazeIsPaintedAroundTheStage() {
        ServerLevel castle = StandInLauncher.server().m_129880_(ModDimensions.INFINITY_CASTLE);
        assertTrue(InfinityCastle.ensureBuilt(castle));
        BlockPos stage = InfinityCastle.STAGE;
        // Starts one chunk west of the stage's chunk and spans three chunks, so the stage's chunk
        // is in the middle of the x range; z still runs from 0.
        int solid = count(castle, (stage.m_123341_() >> 4) - 1, 3, p -> !castle.m_8055_(p).m_60795_());
        assertTrue(solid > 1000, solid + " blocks");
    }
}
