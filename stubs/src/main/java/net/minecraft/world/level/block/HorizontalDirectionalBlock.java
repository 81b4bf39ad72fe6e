// Plain stand-in for net.minecraft.world.level.block.HorizontalDirectionalBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class HorizontalDirectionalBlock extends Block {
    public static final Property<Direction> f_54117_ = new Property<>("facing", Direction.class);

    public HorizontalDirectionalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's is abstract; subclasses set the default facing there.
        declare(f_54117_, Direction.NORTH);
    }
}
