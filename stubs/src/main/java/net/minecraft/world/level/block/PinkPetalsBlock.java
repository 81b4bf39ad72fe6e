// Plain stand-in for net.minecraft.world.level.block.PinkPetalsBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

/**
 * The flower_amount property has no 1 to 4 range here, unlike Minecraft's.
 */
public class PinkPetalsBlock extends Block {
    public static final Property<Direction> f_271347_ = new Property<>("facing", Direction.class);
    public static final Property<Integer> f_271373_ = new Property<>("flower_amount", Integer.class);

    public PinkPetalsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_271347_, Direction.NORTH);
        declare(f_271373_, 1);
    }
}
