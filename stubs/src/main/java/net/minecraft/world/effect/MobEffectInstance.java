// Plain stand-in for net.minecraft.world.effect.MobEffectInstance, written for this project.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    /** getEffect */
    public MobEffect m_19544_() {
        return effect;
    }

    /** getDuration */
    public int m_19557_() {
        return duration;
    }

    /** getAmplifier */
    public int m_19564_() {
        return amplifier;
    }

    /** isAmbient */
    public boolean m_19571_() {
        return ambient;
    }

    /** isVisible */
    public boolean m_19572_() {
        return visible;
    }

    /**
     * update: merges a newly added instance of the same effect into this one; a higher amplifier
     * takes over, an equal one only lengthens the duration. Returns whether anything changed.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // A stronger instance replaces this one outright; Minecraft keeps the weaker, longer one
        // underneath to return when the stronger ends, which nothing here does.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && other.duration > duration) {
            duration = other.duration;
            changed = true;
        }
        // Copies ambient whenever it differs; Minecraft switches it only from ambient to not, or
        // when amplifier or duration changed.
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** tick: applies the effect when due, counts down, and says whether it is still running. */
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) {
                effect.m_6742_(entity, amplifier);
            }
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return "MobEffectInstance[" + effect + " x " + (amplifier + 1) + ", " + duration + "]";
    }
}
