package com.quavovia.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.item.FreshPlayer;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** D5: right-clicking the selection altar starts the Final Selection (TrialLogic.start). */
class SelectionAltarTest {

    private ServerLevel home;
    private BlockPos altar;

    /** A character set up by the commands with a selection altar placed beside it. */
    private ServerPlayer besideAltar(String... commands) {
        ServerPlayer p = FreshPlayer.fresh(commands);
        home = p.m_284548_();
        altar = p.m_20183_().m_7918_(2, 0, 0);
        home.m_46597_(altar, ModBlocks.SELECTION_ALTAR.get().m_49966_());
        StandInLauncher.told();
        return p;
    }

    private static SlayerData data() {
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    @AfterEach
    void cleanUp() {
        StandInLauncher.runLine("/krds selection reset");
        StandInLauncher.runLine("/krds reset"); // no demon left for the game's heroes to hunt in later tests
        StandInLauncher.runLine("/krds home");
        home.m_46597_(altar, Blocks.f_50016_.m_49966_());
    }

    /** D5: a slayer candidate right-clicks the altar: the trial starts and the player is taken to the selection. */
    @Test
    void altarStartsTheFinalSelection() {
        ServerPlayer p = besideAltar("/krds family kamado water");
        StandInLauncher.useOn(altar);
        List<String> told = StandInLauncher.told();
        assertTrue(data().trialActive());
        assertEquals(ModDimensions.FINAL_SELECTION, p.m_9236_().m_46472_());
        assertTrue(told.stream().anyMatch(l -> l.endsWith("The Final Selection begins. Survive until the time runs out!")),
                told.toString());
    }

    /** D5: a demon, and a slayer who already passed, are turned away. */
    @Test
    void altarRefusesDemonsAndPassedSlayers() {
        ServerPlayer p = besideAltar("/krds demon");
        StandInLauncher.useOn(altar);
        assertTrue(StandInLauncher.told().contains("[actionbar] Only slayer candidates may take the Final Selection."));
        assertFalse(data().trialActive());
        home.m_46597_(altar, Blocks.f_50016_.m_49966_());
        p = besideAltar("/krds family kamado water");
        data().setPassedSelection(true);
        StandInLauncher.useOn(altar);
        assertTrue(StandInLauncher.told().contains("[actionbar] You have already passed the Final Selection."));
        assertFalse(data().trialActive());
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
    }
}
