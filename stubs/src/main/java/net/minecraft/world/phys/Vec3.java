// Plain stand-in for net.minecraft.world.phys.Vec3, written for this project.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 m_82539_(BlockPos p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
    }

    public static Vec3 m_82512_(BlockPos p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    /**
     * Works in double precision with Math.sin and Math.cos, while the game uses floats and its Mth
     * sine table, so results can differ in the low digits.
     */
    public static Vec3 m_82498_(float pitch, float yaw) {
        double yr = -yaw * (Math.PI / 180.0) - Math.PI;
        double pr = -pitch * (Math.PI / 180.0);
        double h = -Math.cos(pr);
        return new Vec3(Math.sin(yr) * h, Math.sin(pr), Math.cos(yr) * h);
    }

    public Vec3 m_82549_(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    public Vec3 add(Vec3 o) { return m_82549_(o); }
    public Vec3 add(double dx, double dy, double dz) { return m_82520_(dx, dy, dz); }
    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 m_82546_(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 m_82492_(double dx, double dy, double dz) { return new Vec3(x - dx, y - dy, z - dz); }
    public Vec3 m_82490_(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 scale(double f) { return m_82490_(f); }
    public Vec3 m_82542_(double fx, double fy, double fz) { return new Vec3(x * fx, y * fy, z * fz); }
    public Vec3 multiply(double fx, double fy, double fz) { return m_82542_(fx, fy, fz); }
    public Vec3 m_82548_() { return m_82490_(-1.0); }

    public Vec3 m_82541_() {
        double len = m_82553_();
        return len < 1.0E-4 ? f_82478_ : new Vec3(x / len, y / len, z / len);
    }

    public Vec3 normalize() { return m_82541_(); }
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }

    public Vec3 m_82537_(Vec3 o) {
        return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public Vec3 cross(Vec3 o) { return m_82537_(o); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public double lengthSqr() { return m_82556_(); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double m_82557_(Vec3 o) { return m_82546_(o).m_82556_(); }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }

    public Vec3 m_165921_(Vec3 to, double t) {
        return new Vec3(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0
                && Double.compare(v.z, z) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash starts from 1, so the hash differs from the game's by a constant, though
        // equal vectors still hash alike.
        return java.util.Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
