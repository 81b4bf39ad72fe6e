// Plain stand-in for net.minecraft.world.level.block.StairBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class StairBlock extends Block {
    public static final Property<Direction> f_56841_ = new Property<>("facing", Direction.class);
    public static final Property<Half> f_56842_ = new Property<>("half", Half.class);

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_56841_, Direction.NORTH);
        // Minecraft's also has shape and waterlogged.
        declare(f_56842_, Half.BOTTOM);
    }
}
