/*
 * Exercises promotion around the Ubuyashiki NPC. In the first test a kamado water slayer, set up
 * with the feed line, is turned away before any kills. Three demon kills then bring a crow with
 * the news, and a second visit raises the rank to MIZUNOE and starts PromotionOverlay. After 200
 * ticks the crow is gone. The second test checks that a demon and a player in no faction each get
 * their own refusal.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.client.PromotionOverlay;
import com.quavovia.data.SlayerRank;
import com.quavovia.registry.ModEntities;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E1: kills bring a crow with the news, Ubuyashiki promotes the slayer (PromotionPacket shows the banner) or turns others away. */
class PromotionTest {

    @Test
    void ubuyashikiPromotesWithEnoughPoints() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water", "/krds feed 7");
        UbuyashikiEntity ubuyashiki = NpcSpawn.near(ModEntities.UBUYASHIKI.get());
        StandInLauncher.interact(ubuyashiki);
        NpcSpawn.killDemons(3);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] Ubuyashiki: Not yet. For Mizunoe you need 3 more kill points."), told.toString());
        assertTrue(told.contains("[chat] Crow: You can be promoted to Mizunoe. Visit Ubuyashiki."), told.toString());
        assertEquals(1, p.m_284548_().m_45976_(CrowEntity.class, p.m_20191_().m_82400_(8)).size());
        StandInLauncher.interact(ubuyashiki);
        assertEquals(SlayerRank.MIZUNOE, ModCapabilities.get(p).resolve().orElseThrow().rank());
        assertTrue(PromotionOverlay.active());
        StandInLauncher.tick(200);
        assertEquals(0, p.m_284548_().m_45976_(CrowEntity.class, p.m_20191_().m_82400_(8)).size());
        ubuyashiki.m_146870_();
    }

    @Test
    void demonsAndHumansAreTurnedAway() {
        NpcSpawn.fresh("/krds demon");
        UbuyashikiEntity ubuyashiki = NpcSpawn.near(ModEntities.UBUYASHIKI.get());
        StandInLauncher.interact(ubuyashiki);
        List<String> told = StandInLauncher.told();
        // fresh() resets the same player without the demon line, and the Ubuyashiki spawned
        // earlier is reused, so the second reply comes to a player who has not joined the Corps.
        NpcSpawn.fresh();
        StandInLauncher.interact(ubuyashiki);
        told.addAll(StandInLauncher.told());
        assertTrue(told.contains("[chat] Ubuyashiki: A demon... you have no place here."), told.toString());
        assertTrue(told.contains("[chat] Ubuyashiki: Join the Demon Slayer Corps first."), told.toString());
        ubuyashiki.m_146870_();
    }
}
