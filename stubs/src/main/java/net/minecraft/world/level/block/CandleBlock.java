// Plain stand-in for net.minecraft.world.level.block.CandleBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class CandleBlock extends Block {
    public static final Property<Integer> f_152790_ = new Property<>("candles", Integer.class);
    public static final Property<Boolean> f_152791_ = new Property<>("lit", Boolean.class);

    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_152790_, 1);
        // Minecraft's also has waterlogged, not declared here.
        declare(f_152791_, false);
    }
}
