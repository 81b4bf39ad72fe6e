// Plain stand-in for net.minecraft.world.effect.MobEffectInstance, written for this project.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
