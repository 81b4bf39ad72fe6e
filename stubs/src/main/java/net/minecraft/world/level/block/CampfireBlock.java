// Plain stand-in for net.minecraft.world.level.block.CampfireBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class CampfireBlock extends Block {
    public static final Property<Boolean> f_51227_ = new Property<>("lit", Boolean.class);
    public static final Property<Boolean> f_51228_ = new Property<>("signal_fire", Boolean.class);

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_51227_, true);
        // Minecraft's also has waterlogged and facing, not declared here.
        declare(f_51228_, false);
    }
}
