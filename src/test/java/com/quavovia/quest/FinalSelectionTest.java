/*
 * Tests the Final Selection trial. startAtAltar places a SELECTION_ALTAR two blocks east of the
 * player, uses it and checks that the player is now in FINAL_SELECTION. at sets the overworld game
 * time to the trial start plus an offset and runs 20 ticks. The tests cover passing by outlasting
 * TrialLogic.DURATION, failing by walking out of the wood after a warning, and failing by dying.
 */
package com.quavovia.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.boss.HandDemon;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.entity.DemonEntity;
import com.quavovia.npc.CrowEntity;
import com.quavovia.npc.NpcSpawn;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E5: the altar sends a candidate to the Final Selection; waves and the Hand Demon come, and outlasting it passes, leaving fails. */
class FinalSelectionTest {

    private static BlockPos startAtAltar(ServerPlayer p) {
        BlockPos altar = p.m_20183_().m_7918_(2, 0, 0);
        p.m_284548_().m_7731_(altar, ModBlocks.SELECTION_ALTAR.get().m_49966_(), 3);
        StandInLauncher.useOn(altar);
        assertEquals(ModDimensions.FINAL_SELECTION, p.m_9236_().m_46472_());
        return altar;
    }

    /**
     * Offsets count from d.trialStart(), and the clock moved is the overworld's, not that of the
     * dimension the player stands in.
     */
    private static void at(SlayerData d, long sinceStart) {
        ServerLevel overworld = StandInLauncher.server().m_129783_();
        overworld.setGameTime(d.trialStart() + sinceStart);
        StandInLauncher.tick(20);
    }

    @Test
    void outlastingTheNightPasses() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        p.m_284548_().m_8615_(1000L);
        BlockPos altar = startAtAltar(p);
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        // Takes the game time 100 past GRACE and rounds it down to a multiple of 100, then
        // converts it back to an offset. For example, with trialStart 1234 and GRACE 600, wave is
        // 1934, which rounds to 1900, so the offset is 666. The offset always falls between GRACE
        // + 1 and GRACE + 100.
        long wave = d.trialStart() + TrialLogic.GRACE + 100;
        at(d, wave - wave % 100 - d.trialStart());
        assertFalse(p.m_284548_().m_45976_(DemonEntity.class, p.m_20191_().m_82400_(32)).isEmpty());
        at(d, TrialLogic.HAND_DEMON_AT);
        assertEquals(1, p.m_284548_().m_45976_(HandDemon.class, p.m_20191_().m_82400_(64)).size());
        StandInLauncher.told();
        at(d, TrialLogic.DURATION);
        assertTrue(d.passedSelection());
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        // A pass returns the player to the overworld at altar.m_7494_(), with one sword, one
        // uniform top and one crow close by.
        assertEquals(altar.m_7494_(), p.m_20183_());
        assertEquals(1, p.m_150109_().m_18947_(ModItems.NICHIRIN_SWORD.get()));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get()));
        assertEquals(1, p.m_284548_().m_45976_(CrowEntity.class, p.m_20191_().m_82400_(8)).size());
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] You survived the Final Selection!"), told.toString());
    }

    @Test
    void leavingTheWoodWarnsThenFails() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        startAtAltar(p);
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        StandInLauncher.told();
        p.m_6021_(p.m_20185_() + 70, p.m_20186_(), p.m_20189_());
        StandInLauncher.tick(100);
        assertTrue(d.trialActive());
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[actionbar] Do not leave the mountain, or you will fail!"), told.toString());
        p.m_6021_(p.m_20185_() + 50, p.m_20186_(), p.m_20189_());
        StandInLauncher.tick(20);
        assertFalse(d.trialActive());
        assertFalse(d.passedSelection());
        assertEquals(Level.f_46428_, p.m_9236_().m_46472_());
        assertTrue(StandInLauncher.told().contains("[chat] You left the mountain. The Final Selection has failed."));
    }

    @Test
    void dyingInTheWoodFails() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        startAtAltar(p);
        p.m_6469_(p.m_269291_().m_269425_(), Float.MAX_VALUE);
        assertTrue(StandInLauncher.told().contains("[chat] You fell during the Final Selection."));
        // The trial state is read from the player that respawn returns, after 20 ticks have
        // passed.
        ServerPlayer respawned = StandInLauncher.respawn();
        StandInLauncher.tick(20);
        SlayerData d = ModCapabilities.get(respawned).resolve().orElseThrow();
        assertFalse(d.trialActive());
        assertFalse(d.passedSelection());
    }
}
