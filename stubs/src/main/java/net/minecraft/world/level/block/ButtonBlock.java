// Plain stand-in for net.minecraft.world.level.block.ButtonBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class ButtonBlock extends HorizontalDirectionalBlock {

    public ButtonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
