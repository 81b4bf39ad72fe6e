// Plain stand-in for net.minecraft.world.entity.ai.goal.AvoidEntityGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob f_25015_;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeed;
    private final Predicate<LivingEntity> predicate;
    protected T f_25016_;
    private Vec3 away;

    /**
     * sprintSpeed is ignored here, while Minecraft switches to it whenever the avoided entity is
     * within 7 blocks.
     */
    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed,
                           double sprintSpeed, Predicate<LivingEntity> predicate) {
        this.f_25015_ = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeed = walkSpeed;
        this.predicate = predicate;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        f_25016_ = null;
        double best = maxDist * maxDist;
        for (T e : f_25015_.m_9236_().m_45976_(avoidClass, f_25015_.m_20191_().m_82400_(maxDist))) {
            if (e != f_25015_ && e.m_6084_() && predicate.test(e) && f_25015_.m_20280_(e) < best) {
                best = f_25015_.m_20280_(e);
                f_25016_ = e;
            }
        }
        if (f_25016_ == null) {
            return false;
        }
        // Minecraft also rejects an escape spot that is nearer the threat than the mob is, and
        // needs a path to it.
        away = DefaultRandomPos.m_148407_(f_25015_, 16, 7, f_25016_.m_20182_());
        return away != null;
    }

    @Override
    public boolean m_8045_() { return !f_25015_.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { f_25015_.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, walkSpeed); }

    @Override
    public void m_8041_() { f_25016_ = null; }
}
