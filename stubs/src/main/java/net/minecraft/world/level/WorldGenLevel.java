// Plain stand-in for net.minecraft.world.level.WorldGenLevel, written for this project.
package net.minecraft.world.level;

/** The level as world generation sees it. */
public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
