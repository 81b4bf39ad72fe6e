// Plain stand-in for net.minecraft.world.level.block.FenceGateBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final Property<Boolean> f_53341_ = new Property<>("open", Boolean.class);

    public FenceGateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has powered and in_wall.
        declare(f_53341_, false);
    }
}
