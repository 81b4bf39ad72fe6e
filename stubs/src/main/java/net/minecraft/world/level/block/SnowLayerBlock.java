// Plain stand-in for net.minecraft.world.level.block.SnowLayerBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

/**
 * The layers property has no 1 to 8 range here, unlike Minecraft's.
 */
public class SnowLayerBlock extends Block {
    public static final Property<Integer> f_56581_ = new Property<>("layers", Integer.class);

    public SnowLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_56581_, 1);
    }
}
