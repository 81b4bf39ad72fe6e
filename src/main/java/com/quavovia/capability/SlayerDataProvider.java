/*
 * Owns one SlayerData per provider instance, exposes it through a lazily wrapped handle for the
 * SLAYER capability, and round-trips it through the data's own save and load for NBT persistence.
 */
package com.quavovia.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Attaches one player's SlayerData under ModCapabilities.SLAYER and saves it with the player.
 */
public class SlayerDataProvider implements ICapabilitySerializable<CompoundTag> {

    private final SlayerData data = new SlayerData();
    private final LazyOptional<SlayerData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any other capability gets an empty result; the side argument is ignored, so every
        // matching request gets the same optional.
        return ModCapabilities.SLAYER.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.save();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.load(tag);
    }
}
