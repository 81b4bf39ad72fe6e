// Plain stand-in for net.minecraft.client.renderer.item.ClampedItemPropertyFunction, written for this project.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

    /** The value as the model overrides read it, clamped to 0..1. */
    default float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        return Math.max(0.0F, Math.min(1.0F, m_142187_(stack, level, entity, seed)));
    }
}
