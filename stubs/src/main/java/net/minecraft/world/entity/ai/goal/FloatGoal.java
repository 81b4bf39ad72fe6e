// Plain stand-in for net.minecraft.world.entity.ai.goal.FloatGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/** Swims up in water; the stand-in's terrain has none, so it only runs when the mob is in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() { return mob.m_20069_(); }
}
