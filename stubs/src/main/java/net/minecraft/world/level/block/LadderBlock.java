// Plain stand-in for net.minecraft.world.level.block.LadderBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class LadderBlock extends Block {
    public static final Property<Direction> f_54337_ = new Property<>("facing", Direction.class);

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has waterlogged, not declared here.
        declare(f_54337_, Direction.NORTH);
    }
}
