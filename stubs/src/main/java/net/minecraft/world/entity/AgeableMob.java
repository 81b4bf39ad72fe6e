// Plain stand-in for net.minecraft.world.entity.AgeableMob, written for this project.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /**
     * Gives null here; abstract in the game.
     */
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) { return null; }
}
