// Plain stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation, written for this project.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Walks the mob in a straight line toward its goal; no path finding. */
public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    private Vec3 goal;
    private Entity follow;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always returns true, while Minecraft returns false when it finds no path.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.goal = new Vec3(x, y, z);
        this.follow = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity target, double speed) {
        this.follow = target;
        this.goal = target.m_20182_();
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        goal = null;
        follow = null;
    }

    public boolean m_26571_() { return goal == null; }

    public void m_7638_() {
        if (goal == null) {
            return;
        }
        if (follow != null) {
            goal = follow.m_20182_();
        }
        double dx = goal.f_82479_ - f_26494_.m_20185_();
        double dz = goal.f_82481_ - f_26494_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) {
            m_26573_();
            return;
        }
        // Sets the velocity directly, while Minecraft hands the speed to the mob's move control.
        double step = Math.min(dist, speed * f_26494_.m_21133_(Attributes.f_22279_));
        Vec3 m = f_26494_.m_20184_();
        f_26494_.m_20334_(dx / dist * step, m.f_82480_, dz / dist * step);
        f_26494_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
