package com.quavovia.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Cracked — a harmful over-time damager whose tick interval shortens as the amplifier rises.
 */
public class CrackEffect extends MobEffect {

    /** Base damage tick interval in ticks; each amplifier level halves it, down to 10 ticks. */
    public static final int INTERVAL = 50;
    /** Damage per tick. */
    public static final float DAMAGE = 1.0F;

    public CrackEffect() {
        super(MobEffectCategory.HARMFUL, 3806278);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.m_6469_(entity.m_269291_().m_269425_(), DAMAGE);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The interval halves per amplifier level but is floored at 10. Amplifier 0 gives 50, 1
        // gives 25, 2 gives 12, and 3 or higher gives 10.
        int interval = Math.max(10, INTERVAL >> amplifier);
        // Damage lands only on durations divisible by the interval, so a duration below it never
        // ticks.
        return duration % interval == 0;
    }
}
