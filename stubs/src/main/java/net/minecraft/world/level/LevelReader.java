// Plain stand-in for net.minecraft.world.level.LevelReader, written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/** A level as read: blocks, heights, loaded chunks, sky. */
public interface LevelReader extends BlockGetter {
    boolean m_46805_(BlockPos pos);

    /** Height of the first free block above the column's highest block of the given kind. */
    int m_6924_(Heightmap.Types type, int x, int z);

    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    boolean m_45527_(BlockPos pos);

    DimensionType m_6042_();

    int getSeaLevel();

    int m_7445_();
}
