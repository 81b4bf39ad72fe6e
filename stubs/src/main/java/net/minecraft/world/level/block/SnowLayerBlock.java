// Plain stand-in for net.minecraft.world.level.block.SnowLayerBlock, written for this project.
package net.minecraft.world.level.block;

public class SnowLayerBlock {
}
