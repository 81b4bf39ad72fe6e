// Plain stand-in for net.minecraft.world.level.block.AbstractFurnaceBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class AbstractFurnaceBlock extends Block {
    public static final Property<Direction> f_48683_ = new Property<>("facing", Direction.class);

    public AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only facing is declared; Minecraft's furnaces also have lit.
        declare(f_48683_, Direction.NORTH);
    }
}
