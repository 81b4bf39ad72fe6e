/*
 * Keeps one server-wide record of castle progress: a bitmask of slain Upper Moon ranks, two
 * boolean flags and two optional UUIDs, read from and written to a CompoundTag under fixed keys.
 * get obtains the shared instance from data storage under "krds_castle_progress", passing load and
 * the no-argument constructor. Every setter, completeUpperMoons and reset call m_77762_ after
 * changing a field.
 */
package com.quavovia.boss;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The saved history of the Infinity Castle.
 *
 * <p>Which of the seven Upper Moons have been slain (one bit each), whether the
 * castle Nakime and Muzan have been slain, and the ids of the wild Nakime and
 * the wild Lower Moon.</p>
 */
public class CastleProgress extends SavedData {

    /**
     * The low seven bits, so ranks 0 to 6 are the counted ones; a bit for rank 7 or above can be
     * set but never counts toward allUpperMoonsSlain or slainCount.
     */
    public static final int ALL = 0x7F;   // one bit per Upper Moon

    private int slainMask;
    private boolean castleNakimeSlain;
    private boolean muzanSlain;
    @Nullable private UUID wildNakime;
    @Nullable private UUID wildLowerMoon;

    public static CastleProgress get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(CastleProgress::load, CastleProgress::new, "krds_castle_progress");
    }

    public boolean upperMoonSlain(int rank) {
        // Tests the single bit for rank; for example, rank 3 checks 0x08.
        return (slainMask & (1 << rank)) != 0;
    }

    public void setUpperMoonSlain(int rank) {
        // OR-ing makes a repeat call harmless, because the bit just stays set.
        slainMask |= 1 << rank;
        m_77762_();
    }

    public boolean allUpperMoonsSlain() {
        // Example: a mask of 0x7F gives true, while 0x3F (rank 6 missing) gives false; bits above
        // ALL are ignored.
        return (slainMask & ALL) == ALL;
    }

    public int slainCount() {
        // Masking keeps stray higher bits out of the count; for example, a mask of 0x85 counts 2
        // (ranks 0 and 2).
        return Integer.bitCount(slainMask & ALL);
    }

    public boolean castleNakimeSlain() {
        return castleNakimeSlain;
    }

    public void setCastleNakimeSlain(boolean v) {
        castleNakimeSlain = v;
        m_77762_();
    }

    public boolean muzanSlain() {
        return muzanSlain;
    }

    public void setMuzanSlain(boolean v) {
        muzanSlain = v;
        m_77762_();
    }

    @Nullable
    public UUID wildNakime() {
        return wildNakime;
    }

    public void setWildNakime(@Nullable UUID id) {
        wildNakime = id;
        m_77762_();
    }

    @Nullable
    public UUID wildLowerMoon() {
        return wildLowerMoon;
    }

    public void setWildLowerMoon(@Nullable UUID id) {
        wildLowerMoon = id;
        m_77762_();
    }

    /** Mark every Upper Moon slain. */
    public void completeUpperMoons() {
        slainMask = ALL;
        m_77762_();
    }

    /** Forget everything so the run can be taken again. */
    public void reset() {
        slainMask = 0;
        castleNakimeSlain = false;
        muzanSlain = false;
        wildNakime = null;
        wildLowerMoon = null;
        m_77762_();
    }

    static CastleProgress load(CompoundTag tag) {
        CastleProgress p = new CastleProgress();
        p.slainMask = tag.m_128451_("SlainMask");
        p.castleNakimeSlain = tag.m_128471_("CastleNakimeSlain");
        p.muzanSlain = tag.m_128471_("MuzanSlain");
        // A UUID is read only when its key is found, mirroring m_7176_, which writes each UUID
        // only when it is non-null, so an absent id stays null.
        if (tag.m_128403_("WildNakime")) {
            p.wildNakime = tag.m_128342_("WildNakime");
        }
        if (tag.m_128403_("WildLowerMoon")) {
            p.wildLowerMoon = tag.m_128342_("WildLowerMoon");
        }
        return p;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The whole mask is written, including any bits above ALL, so they survive a reload.
        tag.m_128405_("SlainMask", slainMask);
        tag.m_128379_("CastleNakimeSlain", castleNakimeSlain);
        tag.m_128379_("MuzanSlain", muzanSlain);
        if (wildNakime != null) {
            tag.m_128362_("WildNakime", wildNakime);
        }
        if (wildLowerMoon != null) {
            tag.m_128362_("WildLowerMoon", wildLowerMoon);
        }
        return tag;
    }
}
