// Plain stand-in for net.minecraft.world.level.block.AnvilBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Any Direction fits facing here, unlike Minecraft's horizontal-only property.
 */
public class AnvilBlock extends Block {
    public static final Property<Direction> f_48764_ = new Property<>("facing", Direction.class);

    public AnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_48764_, Direction.NORTH);
    }
}
