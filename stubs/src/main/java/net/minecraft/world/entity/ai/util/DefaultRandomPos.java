// Plain stand-in for net.minecraft.world.entity.ai.util.DefaultRandomPos, written for this project.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random walk targets on the mob's own height (the stand-in's terrain is flat). */
public class DefaultRandomPos {
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.m_217043_();
        return mob.m_20182_().m_82520_(r.m_188503_(2 * horizontal + 1) - horizontal, 0,
                r.m_188503_(2 * horizontal + 1) - horizontal);
    }

    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 avoid) {
        Vec3 dir = mob.m_20182_().m_82546_(avoid);
        double len = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        if (len < 1.0E-4) {
            return m_148403_(mob, horizontal, vertical);
        }
        return mob.m_20182_().m_82520_(dir.f_82479_ / len * horizontal, 0, dir.f_82481_ / len * horizontal);
    }
}
