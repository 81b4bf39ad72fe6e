// Plain stand-in for net.minecraft.world.level.block.BedBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class BedBlock extends HorizontalDirectionalBlock {
    public static final Property<BedPart> f_49440_ = new Property<>("part", BedPart.class);

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Minecraft's also has occupied, not declared here.
        declare(f_49440_, BedPart.FOOT);
    }
}
