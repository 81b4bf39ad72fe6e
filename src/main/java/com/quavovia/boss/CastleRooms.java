/*
 * Records which macro keys of one castle level are cleared and which are locked, as two sets that
 * are saved as long arrays under "Cleared" and "Locked". Setters call m_77762_ only when a set
 * really changed. reset empties both sets and also calls BossDirector.resetRoomTimers.
 */
package com.quavovia.boss;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-side record of which Infinity Castle macros are cleared and which are
 * locked, saved in the castle level's data storage.
 */
public class CastleRooms extends SavedData {

    /**
     * Sets collapse duplicates, so adding a key twice changes nothing.
     */
    private final Set<Long> cleared = new HashSet<>();
    private final Set<Long> locked = new HashSet<>();   // locked macros

    public static CastleRooms get(ServerLevel castle) {
        return castle.m_8895_()
                .m_164861_(CastleRooms::load, CastleRooms::new, "krds_castle_rooms");
    }

    public boolean isCleared(long macroKey) {
        return cleared.contains(macroKey);
    }

    public void setCleared(long macroKey) {
        // add returns false for a key that is already cleared, so a repeat call skips m_77762_;
        // only reset ever removes cleared keys.
        if (cleared.add(macroKey)) {
            m_77762_();
        }
    }

    public boolean isLocked(long macroKey) {
        return locked.contains(macroKey);
    }

    public void setLocked(long macroKey, boolean v) {
        // Chooses add or remove by v; both report whether the set changed, so, for example,
        // unlocking a key that was never locked does nothing.
        if (v ? locked.add(macroKey) : locked.remove(macroKey)) {
            m_77762_();
        }
    }

    /** The keys of the locked macros. */
    public long[] lockedKeys() {
        // The order follows HashSet iteration, not the order the keys were locked in.
        return locked.stream().mapToLong(Long::longValue).toArray();
    }

    public void reset() {
        cleared.clear();
        locked.clear();
        BossDirector.resetRoomTimers();
        m_77762_();
    }

    static CastleRooms load(CompoundTag tag) {
        CastleRooms c = new CastleRooms();
        for (long key : tag.m_128467_("Cleared")) {
            c.cleared.add(key);
        }
        for (long key : tag.m_128467_("Locked")) {
            c.locked.add(key);
        }
        return c;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128388_("Cleared", cleared.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_("Locked", locked.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
