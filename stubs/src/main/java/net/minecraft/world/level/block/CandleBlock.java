// Plain stand-in for net.minecraft.world.level.block.CandleBlock, written for this project.
package net.minecraft.world.level.block;

public class CandleBlock {
}
