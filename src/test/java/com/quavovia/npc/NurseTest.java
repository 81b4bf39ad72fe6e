/*
 * Checks the nurse NPC. A first interaction must bring m_21223_ up to m_21233_, remove the effect
 * applied just before, and give one recovery potion. A second visit on the same day only answers
 * with the treatment line, so the potion count stays at 1. Moving the level time a full day
 * forward lets a third visit give another potion.
 */
package com.quavovia.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.Test;

/** E1: the nurse heals and cures, and gives one recovery potion a day. */
class NurseTest {

    @Test
    void healsAndGivesOnePotionADay() {
        ServerPlayer p = NpcSpawn.fresh("/krds family kamado water");
        p.m_21153_(4f);
        p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200));
        NurseEntity nurse = NpcSpawn.near(ModEntities.NURSE.get());
        StandInLauncher.interact(nurse);
        assertEquals(p.m_21233_(), p.m_21223_());
        assertFalse(p.m_21023_(MobEffects.f_19614_));
        assertEquals(1, p.m_150109_().m_18947_(ModItems.RECOVERY_POTION.get()));
        StandInLauncher.interact(nurse);
        List<String> told = StandInLauncher.told();
        assertTrue(told.contains("[chat] Nurse: Your wounds are treated."), told.toString());
        assertEquals(1, p.m_150109_().m_18947_(ModItems.RECOVERY_POTION.get()));
        // Adds 24000, one full day of game ticks, to the level time read back here, so the next
        // visit counts as a new day and the potion count goes from 1 to 2.
        p.m_284548_().m_8615_(p.m_284548_().m_46468_() + 24000L);
        StandInLauncher.interact(nurse);
        assertEquals(2, p.m_150109_().m_18947_(ModItems.RECOVERY_POTION.get()));
        nurse.m_146870_();
    }
}
