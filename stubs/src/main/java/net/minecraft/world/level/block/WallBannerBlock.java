// Plain stand-in for net.minecraft.world.level.block.WallBannerBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Any Direction fits facing here; Minecraft's allows horizontal ones only.
 */
public class WallBannerBlock extends Block {
    public static final Property<Direction> f_57916_ = new Property<>("facing", Direction.class);

    public WallBannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_57916_, Direction.NORTH);
    }
}
