// Plain stand-in for net.minecraft.world.level.block.ChainBlock, written for this project.
package net.minecraft.world.level.block;

public class ChainBlock {
}
