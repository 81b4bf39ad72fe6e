// Plain stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties, written for this project.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final Property<RailShape> f_61403_ = new Property<>("shape", RailShape.class);
}
