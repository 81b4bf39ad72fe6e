// Plain stand-in for net.minecraft.world.level.LevelHeightAccessor, written for this project.
package net.minecraft.world.level;

/** The vertical extent of a level or chunk. */
public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getMaxBuildHeight();

    default int m_141937_() { return getMinBuildHeight(); }
}
