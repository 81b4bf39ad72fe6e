/*
 * Walks Yoriichi's sun journey through its five stages, checking sunStage after each step. The old
 * training ground is placed before fresh() so the player can visit it later. The first interaction
 * gives stage 1, thirty demon kills give 2, killing RUI gives 3, visiting the placed site gives 4,
 * and killing AKAZA with a nichirin sword gives 5. A final interaction back home then teaches SUN.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.registry.ModEntities;
import com.quavovia.world.ProcSites;
import com.quavovia.world.proc.ProcPiece;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E2: Yoriichi's sun journey: thirty demons, a Lower Moon, the old training ground, an Upper Moon, then the Sun Breathing. */
class YoriichiTest {

    @Test
    void theSunJourneyEndsInSunBreathing() {
        ProcPiece oldGround = ProcSites.place("old_training_ground", 600, 40);
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        SlayerData d = ModCapabilities.get(p).resolve().orElseThrow();
        YoriichiEntity yoriichi = NpcSpawn.near(ModEntities.YORIICHI.get());
        StandInLauncher.interact(yoriichi);
        assertEquals(1, d.sunStage());
        NpcSpawn.killDemons(30);
        assertEquals(2, d.sunStage());
        NpcSpawn.kill(NpcSpawn.near(ModEntities.RUI.get()));
        assertEquals(3, d.sunStage());
        ProcSites.visit(oldGround);
        assertEquals(4, d.sunStage());
        // holdNichirin runs again even though killDemons already called it; its doc says only such
        // a blade slays a demon.
        NpcSpawn.holdNichirin();
        NpcSpawn.kill(NpcSpawn.near(ModEntities.AKAZA.get()));
        assertEquals(5, d.sunStage());
        StandInLauncher.runLine("/krds home");
        yoriichi.m_6021_(p.m_20185_() + 2, p.m_20186_(), p.m_20189_());
        StandInLauncher.told();
        StandInLauncher.interact(yoriichi);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] Yoriichi: You are ready. Take up the Sun Breathing."), told.toString());
        assertEquals(Breathing.SUN, d.breathing());
        yoriichi.m_146870_();
    }
}
