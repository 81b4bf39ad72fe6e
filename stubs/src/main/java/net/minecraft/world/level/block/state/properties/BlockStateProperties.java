// Plain stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties, written for this project.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
}
