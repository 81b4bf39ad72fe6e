// Plain stand-in for net.minecraft.world.level.block.DoublePlantBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Extends Block here, not a bush block as in Minecraft.
 */
public class DoublePlantBlock extends Block {
    public static final Property<DoubleBlockHalf> f_52858_ = new Property<>("half", DoubleBlockHalf.class);

    public DoublePlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_52858_, DoubleBlockHalf.LOWER);
    }
}
