package com.quavovia.demon;

import static com.quavovia.demon.BloodArtsTest.data;
import static com.quavovia.demon.BloodArtsTest.demon;
import static com.quavovia.demon.BloodArtsTest.target;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.client.ModKeys;
import com.quavovia.registry.ModBlocks;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** C2 and C3: the demon's claw, regeneration on key M, upkeep each tick, feeding and rank-up. */
class DemonPlayTest {

    /** Holds the key down for the ticks, as the keyboard does, then lets go; returns what the player was told. */
    static List<String> hold(KeyMapping key, int ticks) {
        KeyMapping.m_90837_(key.getKey(), true);
        StandInLauncher.tick(ticks);
        KeyMapping.m_90837_(key.getKey(), false);
        return StandInLauncher.told();
    }

    /** C2: the attack key swings the demon's claw (DemonBasic.slash) for 80% of its base damage, at most once per 10 ticks. */
    @Test
    void basicAttack() {
        demon(null, 0);
        Zombie z = target(2);
        StandInLauncher.attack(z);
        assertEquals(20f - 6f * 0.8f, z.m_21223_(), 0.01f);
        StandInLauncher.attack(z);
        assertEquals(20f - 6f * 0.8f, z.m_21223_(), 0.01f);
        StandInLauncher.tick(DemonBasic.INTERVAL);
        StandInLauncher.attack(z);
        assertEquals(20f - 2 * 6f * 0.8f, z.m_21223_(), 0.01f);
    }

    /** C2: holding M heals a wounded demon 0.8 a pulse at night, each pulse costing 2.5 blood. */
    @Test
    void regenWhileHeld() {
        ServerPlayer p = demon(null, 0);
        p.m_21153_(10f);
        data().setBreath(50f);
        hold(ModKeys.REGEN, 8);
        assertEquals(10f + 2 * DemonLogic.REGEN_HEAL_NIGHT, p.m_21223_(), 0.01f);
        assertEquals(50f - 2 * DemonLogic.REGEN_COST + 8 * 0.3f, data().breath(), 0.01f);
    }

    /** C2: regeneration is refused, with its reason, at full health, in sunlight, under wisteria, while wounded and without blood. */
    @Test
    void regenRefusals() {
        ServerPlayer p = demon(null, 0);
        assertTrue(hold(ModKeys.REGEN, 4).contains("[actionbar] You are already at full health."));
        p.m_21153_(10f);
        p.m_7292_(new MobEffectInstance(ModEffects.WISTERIA_POISON.get(), 200, 0));
        assertTrue(hold(ModKeys.REGEN, 4).contains("[actionbar] Wisteria stops your regeneration."));
        p.m_21219_();
        data().setNoRegenUntil(p.m_9236_().m_46467_() + 100);
        assertTrue(hold(ModKeys.REGEN, 4).contains("[actionbar] Your wounds are too fresh to regenerate."));

        demon(null, 0);
        p.m_21153_(10f);
        data().setBreath(1f);
        assertTrue(hold(ModKeys.REGEN, 4).contains("[actionbar] Not enough blood to regenerate."));
        assertEquals(10f, p.m_21223_(), 0.01f);
        ServerLevel overworld = p.m_284548_();
        long time = overworld.m_46468_();
        overworld.m_8615_(1000L);
        assertTrue(hold(ModKeys.REGEN, 4).contains("[actionbar] You cannot regenerate in sunlight."));
        overworld.m_8615_(time);
    }

    /** C3: at night a demon's blood refills 0.3 a tick, and it keeps night vision and strength. */
    @Test
    void nightUpkeep() {
        ServerPlayer p = demon(null, 0);
        data().setBreath(50f);
        StandInLauncher.tick(20);
        assertEquals(56f, data().breath(), 0.01f);
        assertTrue(p.m_21023_(MobEffects.f_19611_) && p.m_21023_(MobEffects.f_19600_));
    }

    /** C3: by day the demon burns each second under the open sky (not under a roof, not in water) and is told so; its blood refills slower. */
    @Test
    void sunBurn() {
        ServerPlayer p = demon(null, 0);
        data().setBreath(50f);
        ServerLevel overworld = p.m_284548_();
        long time = overworld.m_46468_();
        overworld.m_8615_(1000L);
        BlockPos roof = p.m_20183_().m_6630_(3);
        overworld.m_7731_(roof, Blocks.f_50069_.m_49966_(), 3);
        StandInLauncher.tick(20);
        assertEquals(p.m_21233_(), p.m_21223_());
        overworld.m_7731_(roof, Blocks.f_50016_.m_49966_(), 3);
        BlockPos feet = p.m_20183_();
        overworld.m_7731_(feet, Blocks.f_49990_.m_49966_(), 3);
        overworld.m_7731_(feet.m_7494_(), Blocks.f_49990_.m_49966_(), 3);
        StandInLauncher.tick(20);
        assertEquals(p.m_21233_(), p.m_21223_(), "standing in water under the open sky");
        overworld.m_7731_(feet, Blocks.f_50016_.m_49966_(), 3);
        overworld.m_7731_(feet.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        StandInLauncher.tick(20);
        overworld.m_8615_(time);
        assertTrue(StandInLauncher.told().contains("[actionbar] The sun burns your flesh!"));
        assertTrue(p.m_21223_() < p.m_21233_() && p.m_6060_());
        assertEquals(50f + 60 * 0.12f, data().breath(), 0.01f);
    }

    /** C3: wisteria within three blocks weakens and hurts a demon each second. */
    @Test
    void wisteria() {
        ServerPlayer p = demon(null, 0);
        BlockPos at = p.m_20183_().m_7918_(2, 0, 0);
        p.m_284548_().m_7731_(at, ModBlocks.WISTERIA.get().m_49966_(), 3);
        StandInLauncher.tick(20);
        p.m_284548_().m_7731_(at, Blocks.f_50016_.m_49966_(), 3);
        assertTrue(p.m_21023_(MobEffects.f_19613_));
        assertTrue(p.m_21223_() < p.m_21233_());
    }

    /** C3: kills feed the demon (a point, health, blood); crossing 80 and 500 points makes it Lower then Upper Moon, with the biwa given once. */
    @Test
    void feedingAndRankUp() {
        ServerPlayer p = demon(null, 79);
        p.m_21153_(10f);
        data().setBreath(50f);
        Zombie z = target(2);
        z.m_21153_(1f);
        StandInLauncher.attack(z);
        assertFalse(z.m_6084_());
        assertEquals(80, data().killPoints());
        assertTrue(p.m_21223_() > 10f && data().breath() >= 55f);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] You have risen to Lower Moon 6!"), told.toString());
        assertTrue(told.contains("[chat] Nakime's biwa sounds. You may now enter the Infinity Castle."));

        StandInLauncher.runLine("/krds feed 499");
        StandInLauncher.tick(DemonBasic.INTERVAL);
        Zombie next = target(2);
        next.m_21153_(1f);
        StandInLauncher.attack(next);
        told = StandInLauncher.told();
        assertTrue(told.contains("[chat] You have risen to Upper Moon 6!"), told.toString());
        assertEquals(1, p.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.BIWA.get())).count());
    }
}
