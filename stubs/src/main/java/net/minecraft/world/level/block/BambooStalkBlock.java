// Plain stand-in for net.minecraft.world.level.block.BambooStalkBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class BambooStalkBlock extends Block {
    public static final Property<BambooLeaves> f_260716_ = new Property<>("leaves", BambooLeaves.class);

    public BambooStalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has age and stage properties.
        declare(f_260716_, BambooLeaves.NONE);
    }
}
