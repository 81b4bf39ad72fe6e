// Plain stand-in for net.minecraft.world.level.block.RotatedPillarBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.*;

public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> f_55923_ = new Property<>("axis", Direction.Axis.class);

    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        declare(f_55923_, Direction.Axis.Y);
    }
}
