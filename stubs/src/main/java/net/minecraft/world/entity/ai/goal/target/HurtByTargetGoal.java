// Plain stand-in for net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, written for this project.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whoever last hurt the mob; with alert, same-type mobs nearby join in. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /**
     * The classes passed are ignored here, while Minecraft does not alert mobs of those classes.
     */
    public HurtByTargetGoal m_26044_(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        return this;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (attacker == null || mob.m_21213_() == timestamp || !attacker.m_6084_()) {
            return false;
        }
        for (Class<?> c : toIgnoreDamage) {
            if (c.isInstance(attacker)) return false;
        }
        return true;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public void m_8056_() {
        LivingEntity attacker = mob.m_21188_();
        mob.m_6710_(attacker);
        timestamp = mob.m_21213_();
        if (alertSameType) {
            double range = mob.m_21133_(Attributes.f_22277_);
            // Minecraft's alert box spans only 10 blocks up and down and takes mobs of exactly the
            // same class.
            for (Mob other : mob.m_9236_().m_45976_(mob.getClass(), mob.m_20191_().m_82400_(range))) {
                if (other != mob && other.m_5448_() == null && other != attacker) {
                    other.m_6710_(attacker);
                }
            }
        }
    }

    @Override
    public void m_8041_() { mob.m_6710_(null); }
}
