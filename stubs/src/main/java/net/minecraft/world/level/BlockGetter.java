// Plain stand-in for net.minecraft.world.level.BlockGetter, written for this project.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Something block states can be read from. */
public interface BlockGetter extends LevelHeightAccessor {
    BlockState m_8055_(BlockPos pos);

    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
}
