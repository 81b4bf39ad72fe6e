package com.quavovia.client;

import com.quavovia.capability.SlayerData;

import net.minecraft.nbt.CompoundTag;

/**
 * Client-side mirror of the player's slayer/demon data.
 */
public final class ClientSlayerState {

    public static final SlayerData DATA = new SlayerData();

    /** True once the first sync packet from the server has arrived. */
    public static boolean synced = false;

    /** While set, the faction screen is not opened. */
    public static boolean awaitingChoice = false;
    /** Sword rules from the last server sync. */
    public static int rules;

    public static void applySync(CompoundTag tag) {
        DATA.load(tag);
        rules = tag.m_128451_("KrdsRules");
        synced = true;
        // Every sync clears awaitingChoice, so the picker can open again if the synced faction is
        // still NONE.
        awaitingChoice = false;
    }

    /** Clears the synced state on logout. */
    public static void reset() {
        DATA.resetAll();
        // Clearing synced keeps the faction picker closed until the next server has sent data.
        synced = false;
        awaitingChoice = false;
    }

    private ClientSlayerState() { }
}
