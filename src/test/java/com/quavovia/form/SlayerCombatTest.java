package com.quavovia.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ModKeys;
import com.quavovia.data.SwordRules;
import com.quavovia.event.CombatEvents;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B3: the basic sword combo on the attack key, the Hashira Mark on key V and the Red Blade. */
class SlayerCombatTest {

    @AfterEach
    void removeTarget() {
        BreathingFormsTest.target.m_146870_();
    }

    /** The attack key swings BasicAttack.slash instead of the vanilla hit: 0.9 × base, a 3-hit combo, no swing within INTERVAL. */
    @Test
    void attackKeySwingsTheCombo() {
        BreathingFormsTest.slayer("kamado water");
        ServerPlayer p = StandInLauncher.player();
        Zombie z = BreathingFormsTest.target;
        float base = (float) SwordRules.baseDamage(p);
        float health = z.m_21223_();
        StandInLauncher.attack(z);
        assertEquals(health - base * 0.9f, z.m_21223_(), 0.01f, "one slash and no vanilla hit");
        assertEquals(0, BasicAttack.comboOf(p));
        health = z.m_21223_();
        StandInLauncher.attack(z);
        assertEquals(health, z.m_21223_(), "no swing within INTERVAL");
        for (int combo = 1; combo <= 2; combo++) {
            StandInLauncher.tick(BasicAttack.INTERVAL);
            StandInLauncher.attack(z);
            assertEquals(combo, BasicAttack.comboOf(p));
        }
        StandInLauncher.tick(BasicAttack.COMBO_WINDOW + 1);
        StandInLauncher.attack(z);
        assertEquals(0, BasicAttack.comboOf(p), "a pause folds back to the opener");
    }

    /** Key V: only a Hashira awakens the Mark (Strength, Resistance), then it is active, then cooling down. */
    @Test
    void keyVAwakensTheMark() {
        SlayerData d = BreathingFormsTest.slayer("kamado water");
        ServerPlayer p = StandInLauncher.player();
        StandInLauncher.pressKey(ModKeys.MARK);
        assertEquals(List.of("[actionbar] Only a Hashira can awaken the Mark."), StandInLauncher.told());
        StandInLauncher.runLine("/krds rank hashira");
        StandInLauncher.told();
        StandInLauncher.pressKey(ModKeys.MARK);
        assertEquals(List.of("[actionbar] Your Slayer Mark appears!"), StandInLauncher.told());
        assertTrue(p.m_21023_(MobEffects.f_19600_) && p.m_21023_(MobEffects.f_19606_));
        StandInLauncher.pressKey(ModKeys.MARK);
        assertEquals(List.of(), StandInLauncher.told(), "already active");
        StandInLauncher.tick(300);
        StandInLauncher.pressKey(ModKeys.MARK);
        assertEquals(List.of("[actionbar] The Mark can appear again in 179 s."), StandInLauncher.told());
        assertTrue(d.markCooldownUntil() > p.m_9236_().m_46467_());
    }

    /** Red Blade: a grade 4+ sword held below 10 health deals 1.5 × damage; grade 3 or full health does not. */
    @Test
    void redBladeAtGradeFourAndLowHealth() {
        BreathingFormsTest.slayer("kamado water");
        ServerPlayer p = StandInLauncher.player();
        Zombie z = BreathingFormsTest.target;
        StandInLauncher.runLine("/krds grade 3");
        p.m_21153_(5);
        assertEquals(1f, slashDamageRatio(p, z), 0.01f, "grade 3");
        StandInLauncher.runLine("/krds grade 4");
        p.m_21153_(p.m_21233_());
        assertEquals(1f, slashDamageRatio(p, z), 0.01f, "full health");
        p.m_21153_(5);
        assertEquals(CombatEvents.RED_BLADE_MULT, slashDamageRatio(p, z), 0.01f, "red blade");
        p.m_21153_(p.m_21233_());
    }

    /** An opening slash's damage over the 0.9 × base it would deal without bonuses. */
    private static float slashDamageRatio(ServerPlayer p, Zombie z) {
        StandInLauncher.tick(BasicAttack.COMBO_WINDOW + 1);
        float health = z.m_21223_();
        float expected = (float) SwordRules.baseDamage(p) * 0.9f;
        StandInLauncher.attack(z);
        return (health - z.m_21223_()) / expected;
    }
}
