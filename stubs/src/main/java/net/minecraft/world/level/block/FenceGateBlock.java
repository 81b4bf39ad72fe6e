// Plain stand-in for net.minecraft.world.level.block.FenceGateBlock, written for this project.
package net.minecraft.world.level.block;

public class FenceGateBlock {
}
