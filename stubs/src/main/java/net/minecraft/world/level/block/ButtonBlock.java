// Plain stand-in for net.minecraft.world.level.block.ButtonBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ButtonBlock extends HorizontalDirectionalBlock {
    public ButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
