/*
 * Covers two NPCs. The thug is spoken to first by a kamado water player and then, after fresh()
 * reruns with the demon line, by a demon, and must answer each with its own line. Struck by the
 * player for 1 damage, it must then have the player as its m_5448_ after two ticks. The samurai
 * test sets the level time to 18000 and expects the samurai to target a demon spawned close by.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.entity.DemonEntity;
import com.quavovia.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E1: the thug answers humans and demons with his own lines and hits back; the samurai goes for demons. */
class ThugSamuraiTest {

    @Test
    void thugTalksByFactionAndFightsBack() {
        NpcSpawn.fresh("/krds family kamado water");
        ThugEntity thug = NpcSpawn.near(ModEntities.THUG.get());
        StandInLauncher.interact(thug);
        List<String> told = StandInLauncher.told();
        NpcSpawn.fresh("/krds demon");
        StandInLauncher.interact(thug);
        told.addAll(StandInLauncher.told());
        assertTrue(told.contains("[chat] Thug: What are you looking at?"), told.toString());
        assertTrue(told.contains("[chat] Thug: A d-demon! Run!"), told.toString());
        ServerPlayer p = StandInLauncher.player();
        thug.m_6469_(p.m_269291_().m_269075_(p), 1f);
        StandInLauncher.tick(2);
        assertEquals(p, thug.m_5448_());
        thug.m_146870_();
    }

    @Test
    void samuraiTargetsADemon() {
        NpcSpawn.fresh();
        StandInLauncher.player().m_284548_().m_8615_(18000L);
        SamuraiEntity samurai = NpcSpawn.near(ModEntities.SAMURAI.get());
        DemonEntity demon = NpcSpawn.near(ModEntities.DEMON.get());
        // near() put both entities two blocks east of the player, so the demon is moved 3 blocks
        // further east to stand apart from the samurai.
        demon.m_6034_(demon.m_20185_() + 3, demon.m_20186_(), demon.m_20189_());
        // Ticks one at a time, at most 100 times, and stops as soon as a target is set; the assert
        // below fails if no target comes within that bound or the wrong one is chosen.
        for (int i = 0; i < 100 && samurai.m_5448_() == null; i++) StandInLauncher.tick(1);
        assertEquals(demon, samurai.m_5448_());
        samurai.m_146870_();
        demon.m_146870_();
    }
}
