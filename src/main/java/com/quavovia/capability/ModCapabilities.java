/*
 * Exposes per-player SlayerData as a Forge capability. register declares the type, attach gives
 * every Player entity a SlayerDataProvider under one fixed key, and get looks the data up through
 * the SLAYER handle. onClone carries the data over when the game replaces a player object, such as
 * on respawn.
 */
package com.quavovia.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class ModCapabilities {

    public static final Capability<SlayerData> SLAYER = CapabilityManager.get(new CapabilityToken<>() {});
    private static final ResourceLocation KEY = new ResourceLocation("quavovia", "slayer_data");

    private ModCapabilities() {}

    public static LazyOptional<SlayerData> get(Player player) {
        return player.getCapability(SLAYER);
    }

    public static void register(RegisterCapabilitiesEvent event) {
        event.register(SlayerData.class);
    }

    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            event.addCapability(KEY, new SlayerDataProvider());
        }
    }

    /**
     * Copies the data from the old player to the new one. After a death the breath is
     * additionally refilled to the new cap.
     */
    public static void onClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The old player's capabilities are invalidated once it is removed, so they are revived
        // here to be readable and invalidated again after copying. If either player lacks the
        // data, LazyOptional.ifPresent skips the copy.
        original.reviveCaps();
        get(original).ifPresent(oldData -> get(event.getEntity()).ifPresent(newData -> {
            newData.copyFrom(oldData);
            if (event.isWasDeath()) {
                newData.setBreath(newData.maxBreath());
            }
        }));
        original.invalidateCaps();
    }
}
