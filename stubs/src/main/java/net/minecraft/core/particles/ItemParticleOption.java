// Plain stand-in for net.minecraft.core.particles.ItemParticleOption, written for this project.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/**
 * The type and stack are stored but never exposed, unlike Minecraft's getType and getItem.
 */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }
}
