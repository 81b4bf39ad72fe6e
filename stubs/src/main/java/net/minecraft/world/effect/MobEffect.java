// Plain stand-in for net.minecraft.world.effect.MobEffect, written for this project.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
    }

    /** applyEffectTick: what the effect does on a tick that {@link #m_6584_} lets through. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** isDurationEffectTick */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    /** getCategory */
    public MobEffectCategory m_19483_() {
        return category;
    }

    /** isBeneficial */
    public boolean m_19486_() {
        return category == MobEffectCategory.BENEFICIAL;
    }
}
