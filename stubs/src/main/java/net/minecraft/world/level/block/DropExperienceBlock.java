// Plain stand-in for net.minecraft.world.level.block.DropExperienceBlock, written for this project.
package net.minecraft.world.level.block;

import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block (an ore) that drops experience in the given range when mined. */
public class DropExperienceBlock extends Block {
    private final UniformInt xpRange;

    public DropExperienceBlock(BlockBehaviour.Properties properties, UniformInt xpRange) {
        super(properties);
        this.xpRange = xpRange;
    }

    public UniformInt xpRange() { return xpRange; }
}
