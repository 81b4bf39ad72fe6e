package com.quavovia.data;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Small convenience accessor for player side data. */
public final class PlayerData {
    /** Legacy persistent-data root written by pre-capability builds. */
    private static final String LEGACY_ROOT = "quavovia";

    @Nullable
    public static SlayerData get(Player player) {
        // Null when the player has no capability attached, which callers must handle.
        return ModCapabilities.get(player).resolve().orElse(null);
    }

    /** The player's family, or {@code null} if not a slayer. */
    @Nullable
    public static Family getFamily(Player player) {
        SlayerData d = get(player);
        return d == null || !d.isSlayer() ? null : d.family();
    }

    /** The player's active breathing, or {@code null} if not a slayer. */
    @Nullable
    public static Breathing getBreathing(Player player) {
        SlayerData d = get(player);
        return d == null || !d.isSlayer() ? null : d.breathing();
    }

    /**
     * One-time import of the family choice that pre-capability builds stored in
     * persistent NBT ({@code PlayerPersisted.quavovia.Family}).
     *
     * <p>The legacy key is removed either way. An unknown or empty {@code Family}
     * resolves to null through {@link Family#byId}, so such a player imports nothing.
     */
    public static void migrateLegacy(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // No legacy root means nothing to import and nothing to strip.
        if (!persisted.m_128441_(LEGACY_ROOT)) {
            return;
        }
        Family legacy = Family.byId(persisted.m_128469_(LEGACY_ROOT).m_128461_("Family"));
        SlayerData d = get(player);
        // Imports only into a record with no side chosen yet, so a current choice is never
        // overwritten. A null breathing makes setSlayer pick the family default.
        if (d != null && legacy != null && d.faction() == Faction.NONE) {
            SlayerLogic.setSlayer(d, legacy, null);
        }
        // Always strip the key, even when nothing was importable.
        persisted.m_128473_(LEGACY_ROOT);
        // Writes the persisted compound back under its key, so the removal is kept in the player's
        // root data.
        root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    private PlayerData() {
    }
}
