// Plain stand-in for net.minecraft.world.level.block.ChainBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ChainBlock extends RotatedPillarBlock {
    public ChainBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
