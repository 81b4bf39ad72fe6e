// Plain stand-in for net.minecraft.world.level.block.SlabBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class SlabBlock extends Block {
    public static final Property<SlabType> f_56353_ = new Property<>("type", SlabType.class);

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has waterlogged, not declared here.
        declare(f_56353_, SlabType.BOTTOM);
    }
}
