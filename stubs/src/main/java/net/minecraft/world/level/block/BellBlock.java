// Plain stand-in for net.minecraft.world.level.block.BellBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class BellBlock extends Block {
    public static final Property<BellAttachType> f_49680_ = new Property<>("attachment", BellAttachType.class);

    public BellBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has facing and powered.
        declare(f_49680_, BellAttachType.FLOOR);
    }
}
