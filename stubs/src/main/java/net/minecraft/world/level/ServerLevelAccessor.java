// Plain stand-in for net.minecraft.world.level.ServerLevelAccessor, written for this project.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** A changeable level on the server side. */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel m_6018_();

    /** Adds the entity (and, in the host, its passengers; none ride here). */
    default void m_47205_(Entity entity) { m_7967_(entity); }
}
