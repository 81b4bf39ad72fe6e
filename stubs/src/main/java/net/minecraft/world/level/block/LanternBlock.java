// Plain stand-in for net.minecraft.world.level.block.LanternBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class LanternBlock extends Block {
    public static final Property<Boolean> f_153459_ = new Property<>("hanging", Boolean.class);

    public LanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has waterlogged, not declared here.
        declare(f_153459_, false);
    }
}
