// Plain stand-in for net.minecraft.world.level.block.LeavesBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    public static final Property<Boolean> f_54419_ = new Property<>("persistent", Boolean.class);

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has distance and waterlogged.
        declare(f_54419_, false);
    }
}
