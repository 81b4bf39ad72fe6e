// Plain stand-in for net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, written for this project.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob f_26135_;
    protected final Class<T> f_26048_;
    private final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity f_26050_;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here, while Minecraft, when it is set, only takes targets it can find a
     * path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, Predicate<LivingEntity> selector) {
        this.f_26135_ = mob;
        this.f_26048_ = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        f_26050_ = null;
        double best = range * range;
        // Minecraft searches only 4 blocks above and below the mob's box, not the full follow
        // range.
        for (T e : f_26135_.m_9236_().m_45976_(f_26048_, f_26135_.m_20191_().m_82400_(range))) {
            if (e == f_26135_ || !e.m_6084_() || e.m_5833_()) continue;
            if (e instanceof Player p && p.m_7500_()) continue;
            if (selector != null && !selector.test(e)) continue;
            if (mustSee && !f_26135_.m_142582_(e)) continue;
            double d = f_26135_.m_20280_(e);
            if (d < best) {
                best = d;
                f_26050_ = e;
            }
        }
        return f_26050_ != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_();
        double range = f_26135_.m_21133_(Attributes.f_22277_);
        return t != null && t.m_6084_() && f_26135_.m_20280_(t) <= range * range;
    }

    @Override
    public void m_8056_() { f_26135_.m_6710_(f_26050_); }

    @Override
    public void m_8041_() { f_26135_.m_6710_(null); }
}
