// Plain stand-in for net.minecraft.world.entity.ai.goal.FollowOwnerGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speed;
    private final float startDistance;
    private final float stopDistance;
    private LivingEntity owner;

    /**
     * canFly is ignored here and sitting is never checked, while Minecraft's goal stays idle for a
     * pet ordered to sit.
     */
    public FollowOwnerGoal(TamableAnimal tamable, double speed, float startDistance, float stopDistance,
                           boolean canFly) {
        this.tamable = tamable;
        this.speed = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity o = tamable.m_269323_();
        if (o == null || o.m_5833_() || tamable.m_20270_(o) < startDistance) {
            return false;
        }
        owner = o;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return owner.m_6084_() && tamable.m_20270_(owner) > stopDistance;
    }

    @Override
    public void m_8041_() {
        owner = null;
        tamable.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        tamable.m_21563_().m_24960_(owner, 10.0f, 40.0f);
        if (tamable.m_20270_(owner) >= 12.0f) {
            // Lands exactly on the owner, where Minecraft tries random free spots a few blocks
            // around the owner.
            tamable.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            tamable.m_21573_().m_26573_();
        } else {
            tamable.m_21573_().m_5624_(owner, speed);
        }
    }
}
