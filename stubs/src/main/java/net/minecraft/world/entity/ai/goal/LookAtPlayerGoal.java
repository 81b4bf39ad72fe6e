// Plain stand-in for net.minecraft.world.entity.ai.goal.LookAtPlayerGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected final Class<? extends LivingEntity> f_25516_;
    protected final float f_25513_;
    protected LivingEntity f_25514_;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance) {
        this.f_25512_ = mob;
        this.f_25516_ = lookAt;
        this.f_25513_ = distance;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= 0.02f) {
            return false;
        }
        // Minecraft first takes the mob's current attack target when it has one, and this stub
        // always searches.
        f_25514_ = null;
        double best = f_25513_ * f_25513_;
        for (LivingEntity e : f_25512_.m_9236_().m_45976_(f_25516_, f_25512_.m_20191_().m_82400_(f_25513_))) {
            if (e != f_25512_ && e.m_6084_() && f_25512_.m_20280_(e) < best) {
                best = f_25512_.m_20280_(e);
                f_25514_ = e;
            }
        }
        return f_25514_ != null;
    }

    @Override
    public boolean m_8045_() {
        return f_25514_.m_6084_() && f_25512_.m_20280_(f_25514_) <= f_25513_ * f_25513_ && lookTime > 0;
    }

    @Override
    public void m_8056_() { lookTime = 40 + f_25512_.m_217043_().m_188503_(40); }

    @Override
    public void m_8041_() { f_25514_ = null; }

    @Override
    public void m_8037_() {
        f_25512_.m_21563_().m_148051_(f_25514_);
        lookTime--;
    }
}
