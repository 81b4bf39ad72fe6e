// Plain stand-in for net.minecraft.client.renderer.item.ClampedItemPropertyFunction, written for this project.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /**
     * Nothing here clamps the result to between 0 and 1, which Minecraft's interface does in its
     * default call.
     */
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

}
