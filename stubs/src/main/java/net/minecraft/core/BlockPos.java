// Plain stand-in for net.minecraft.core.BlockPos, written for this project.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.Vec3;

public class BlockPos {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    public static final BlockPos ZERO = f_121853_;

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Vec3 v) {
        return m_274561_(v.x, v.y, v.z);
    }

    /** Packs x and z in 26 bits each and y in 12 bits. */
    public static long m_121882_(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** Every position in the box spanned by the two corners, corners included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Each position is a new object in a filled list, ordered with x varying fastest, then z,
        // then y, whereas Minecraft's version yields one reused mutable position lazily, with x
        // fastest, then y, then z; a caller that keeps positions or relies on order behaves
        // differently.
        List<BlockPos> out = new ArrayList<>();
        for (int py = Math.min(a.y, b.y); py <= Math.max(a.y, b.y); py++)
            for (int pz = Math.min(a.z, b.z); pz <= Math.max(a.z, b.z); pz++)
                for (int px = Math.min(a.x, b.x); px <= Math.max(a.x, b.x); px++)
                    out.add(new BlockPos(px, py, pz));
        return out;
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return m_123341_(); }
    public int getY() { return m_123342_(); }
    public int getZ() { return m_123343_(); }

    public long m_121878_() { return m_121882_(x, y, z); }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos above() { return m_7494_(); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    public BlockPos m_122013_(int n) { return m_7918_(0, 0, -n); }
    public BlockPos m_122030_(int n) { return m_7918_(n, 0, 0); }
    public BlockPos m_122025_(int n) { return m_7918_(-n, 0, 0); }
    public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }

    public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    public MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); }

    public Vec3 m_252807_() { return Vec3.m_82512_(this); }

    public double m_123331_(BlockPos o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean m_123314_(BlockPos o, double d) { return m_123331_(o) < d * d; }

    public String m_123344_() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_142448_(int y) {
            this.y = y;
            return this;
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos m_122173_(Direction d) {
            BlockPos p = m_121945_(d);
            return m_122178_(p.x, p.y, p.z);
        }
    }
}
