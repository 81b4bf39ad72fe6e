// Plain stand-in for net.minecraft.world.level.ChunkPos, written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A chunk's column coordinates: a 16 x 16 block column. */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }

    public static long m_151388_(BlockPos pos) { return asLong(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public long m_45588_() { return asLong(f_45578_, f_45579_); }

    public int m_45604_() { return f_45578_ << 4; }

    public int m_45605_() { return f_45579_ << 4; }

    public int m_151390_() { return m_45604_() + 7; }

    public int m_151393_() { return m_45605_() + 7; }

    public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }

    /**
     * The hash is not the game's, which mixes x and z with its own formula; equality still
     * matches.
     */
    public int hashCode() { return Long.hashCode(m_45588_()); }

    public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
