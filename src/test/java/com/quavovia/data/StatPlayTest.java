/*
 * Exercises the stat system from the client side: key K toggles StatScreen, clickPlus clicks its
 * "+" boxes where they are drawn, and each click is checked against SlayerData's stats and points
 * and against the player's effects and max health. Each test starts from slayer, a reset Kamado
 * character with optional /krds lines, a closed screen and drained messages. Kills and the reset
 * serum are played through attacks and item use. The last test also sends a StatPacket directly,
 * showing that StatLogic.allocate refuses on the server side whatever the screen allows.
 */
package com.quavovia.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.client.screen.StatScreen;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.BreathingFormsTest;
import com.quavovia.form.BasicAttack;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.StatPacket;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** B5: key K opens StatScreen, whose "+" boxes spend points (StatPacket → StatLogic.allocate); passives, kill points, the serum. */
class StatPlayTest {

    private static SlayerData slayer(String... lines) {
        BreathingFormsTest.clearAround();
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds family kamado");
        for (String line : lines) StandInLauncher.runLine(line);
        StandInLauncher.openScreen(null);
        StandInLauncher.told();
        return ModCapabilities.get(StandInLauncher.player()).resolve().orElseThrow();
    }

    /** Clicks the "+" box of a stat row where StatScreen draws it. */
    private static void clickPlus(Stat s, int times) {
        Screen screen = StandInLauncher.screen();
        // The panel is centred: its W by H box starts half of the leftover width and height in
        // from the edges.
        int left = (screen.f_96543_ - StatScreen.W) / 2, top = (screen.f_96544_ - StatScreen.H) / 2;
        for (int i = 0; i < times; i++) {
            // The box sits 237 right of the panel's left edge; rows start 46 below its top and are
            // 22 apart, with 9 more down into the row, so ordinal 0 is clicked at top + 55 and
            // ordinal 1 at top + 77.
            screen.m_6375_(left + 237, top + 46 + s.ordinal() * 22 + 9, 0);
            // A tick after each click lets the sent packet be handled before the next click.
            StandInLauncher.tick(1);
        }
    }

    /** Key K opens the screen; five points in Strength buy level 1 and its Strength effect; key K closes it. */
    @Test
    void keyKAndPlusSpendPoints() {
        SlayerData d = slayer("/krds statpoints 6");
        StandInLauncher.pressKey(ModKeys.STATS);
        assertInstanceOf(StatScreen.class, StandInLauncher.screen());
        // Five points make Strength level 1, which applies the Strength effect; 6 − 5 leaves 1
        // point.
        clickPlus(Stat.STRENGTH, 5);
        assertEquals(5, d.stat(Stat.STRENGTH));
        assertEquals(1, d.statPoints());
        assertTrue(StandInLauncher.player().m_21023_(MobEffects.f_19600_));
        StandInLauncher.pressKey(ModKeys.STATS);
        assertNull(StandInLauncher.screen());
    }

    /** Vitality adds 10 max health a level; Focus shortens form cooldowns by 10 ticks a level, never below 10. */
    @Test
    void passivesFollowTheLevels() {
        SlayerData d = slayer("/krds statpoints 30");
        ServerPlayer p = StandInLauncher.player();
        float health = p.m_21233_();
        StandInLauncher.pressKey(ModKeys.STATS);
        // 10 Vitality points make level 2, so max health rises by 20 at 10 per level; 20 Focus
        // points make level 4, which cuts 40 ticks.
        clickPlus(Stat.VITALITY, 10);
        clickPlus(Stat.FOCUS, 20);
        assertEquals(health + 20, p.m_21233_(), 0.01f);
        // 100 − 40 = 60; 40 − 40 would give 0 and is raised to the floor of 10; a base of 6 is
        // already under the floor and stays 6.
        assertEquals(60, StatLogic.formCooldown(d, 100));
        assertEquals(10, StatLogic.formCooldown(d, 40));
        assertEquals(6, StatLogic.formCooldown(d, 6));
        StandInLauncher.openScreen(null);
    }

    /** Every tenth demon killed gives 3 stat points. */
    @Test
    void tenDemonKillsGiveThreePoints() {
        SlayerData d = slayer();
        ServerPlayer p = StandInLauncher.player();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NICHIRIN_SWORD.get()));
        // Yaw 0 faces +z, where each demon is placed two blocks away.
        p.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), 0f, 0f);
        for (int i = 0; i < StatLogic.KILLS_PER_REWARD; i++) {
            // Points stay at 0 before every kill, so the reward comes only with the last kill of
            // the batch.
            assertEquals(0, d.statPoints());
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(p.m_284548_());
            demon.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2, 180f, 0f);
            p.m_284548_().m_7967_(demon);
            demon.m_21153_(1);
            // Waiting BasicAttack.INTERVAL ticks before each attack lets every swing count.
            StandInLauncher.tick(BasicAttack.INTERVAL);
            StandInLauncher.attack(demon);
        }
        // After KILLS_PER_REWARD kills, KILL_REWARD points (3, per the message) arrive at once.
        assertEquals(StatLogic.KILL_REWARD, d.statPoints());
        assertTrue(StandInLauncher.told().contains("[chat] +3 stat points (3 available). Press K to spend them."));
    }

    /** Drinking the stat reset serum refunds every spent point, clears the levels and leaves a bottle. */
    @Test
    void serumRefundsSpentPoints() {
        SlayerData d = slayer("/krds statpoints 5");
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.pressKey(ModKeys.STATS);
        // Five Vitality points make level 1, worth 10 max health, which the serum takes back
        // below.
        clickPlus(Stat.VITALITY, 5);
        StandInLauncher.openScreen(null);
        float health = p.m_21233_();
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STAT_RESET_SERUM.get()));
        // Forty ticks of use finish drinking the serum, which leaves a bottle in the hand.
        StandInLauncher.useItem(InteractionHand.MAIN_HAND, 40);
        assertEquals(0, d.stat(Stat.VITALITY));
        assertEquals(5, d.statPoints());
        assertEquals(health - 10, p.m_21233_(), 0.01f);
        assertTrue(p.m_21205_().m_150930_(Items.f_42590_));
        assertTrue(StandInLauncher.told().contains("[chat] Refunded 5 stat points (5 available)."));
    }

    /** StatLogic.allocate refuses past 30 points in a stat and without a side, even when a StatPacket arrives. */
    @Test
    void allocateRefusesMaxedAndSideless() {
        // With 31 points and one click more than Stat.MAX, the screen stops at 30 and 1 point
        // remains.
        SlayerData d = slayer("/krds statpoints 31");
        StandInLauncher.pressKey(ModKeys.STATS);
        clickPlus(Stat.AGILITY, Stat.MAX + 1);
        assertEquals(Stat.MAX, d.stat(Stat.AGILITY));
        assertEquals(1, d.statPoints(), "the screen sends no click past 30");
        // The packet carries the stat's ordinal as a byte and bypasses the screen; allocate still
        // refuses the maxed stat.
        ModNetwork.CHANNEL.sendToServer(new StatPacket((byte) Stat.AGILITY.ordinal()));
        assertEquals(1, d.statPoints(), "maxed");
        StandInLauncher.openScreen(null);
        // After reset the character has no faction, which is the missing side, so the 5 points
        // stay unspent even when a packet arrives.
        StandInLauncher.runLine("/krds reset");
        StandInLauncher.runLine("/krds statpoints 5");
        ModNetwork.CHANNEL.sendToServer(new StatPacket((byte) Stat.STRENGTH.ordinal()));
        assertEquals(5, d.statPoints(), "no side");
        StandInLauncher.openScreen(null);
    }
}
