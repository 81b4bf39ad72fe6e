package com.quavovia.effect;

import com.quavovia.data.ModTags;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Wisteria poison — harmful to demons, inert to everyone else. Damage scales with the amplifier.
 */
public class WisteriaPoisonEffect extends MobEffect {

    public WisteriaPoisonEffect() {
        super(MobEffectCategory.HARMFUL, 0xB57EDC);   // wisteria purple
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Non-demons are untouched, though the effect still sits on them.
        if (ModTags.isDemon(entity)) {
            entity.f_19802_ = 0; // Clear invulnerability frames so every poison tick lands
            // Amplifier 0 deals 2, amplifier 1 deals 4, and so on.
            entity.m_6469_(entity.m_269291_().m_269425_(), 2.0F * (amplifier + 1));
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % 20 == 0; // once per second
    }
}
