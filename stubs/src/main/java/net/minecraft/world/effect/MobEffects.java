// Plain stand-in for net.minecraft.world.effect.MobEffects, written for this project.
package net.minecraft.world.effect;

public enum MobEffects {
    POISON,REGENERATION,WITHER;
}
