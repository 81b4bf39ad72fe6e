// Plain stand-in for net.minecraft.world.level.block.TrapDoorBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class TrapDoorBlock extends Block {
    public static final Property<Half> f_57515_ = new Property<>("half", Half.class);

    public TrapDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has facing, open, powered and waterlogged.
        declare(f_57515_, Half.BOTTOM);
    }
}
