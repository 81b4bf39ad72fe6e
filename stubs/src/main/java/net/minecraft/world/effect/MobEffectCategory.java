// Plain stand-in for net.minecraft.world.effect.MobEffectCategory, written for this project.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL;
}
