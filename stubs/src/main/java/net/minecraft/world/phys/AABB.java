// Plain stand-in for net.minecraft.world.phys.AABB, written for this project.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(BlockPos p) {
        this(p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_() + 1, p.m_123342_() + 1, p.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.x, a.y, a.z, b.x, b.y, b.z);
    }

    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(f_82288_ - dx, f_82289_ - dy, f_82290_ - dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    public AABB m_82400_(double d) {
        return m_82377_(d, d, d);
    }

    public AABB m_82383_(Vec3 v) {
        return new AABB(f_82288_ + v.x, f_82289_ + v.y, f_82290_ + v.z, f_82291_ + v.x, f_82292_ + v.y, f_82293_ + v.z);
    }

    /** Grows the box toward the given offset (on the side the offset points to). */
    public AABB m_82363_(double dx, double dy, double dz) {
        return new AABB(f_82288_ + Math.min(0, dx), f_82289_ + Math.min(0, dy), f_82290_ + Math.min(0, dz),
                f_82291_ + Math.max(0, dx), f_82292_ + Math.max(0, dy), f_82293_ + Math.max(0, dz));
    }

    /** The smallest box holding both. */
    public AABB m_82367_(AABB o) {
        return new AABB(Math.min(f_82288_, o.f_82288_), Math.min(f_82289_, o.f_82289_), Math.min(f_82290_, o.f_82290_),
                Math.max(f_82291_, o.f_82291_), Math.max(f_82292_, o.f_82292_), Math.max(f_82293_, o.f_82293_));
    }

    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    public boolean m_82390_(Vec3 v) {
        return v.x >= f_82288_ && v.x < f_82291_ && v.y >= f_82289_ && v.y < f_82292_ && v.z >= f_82290_ && v.z < f_82293_;
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
