// Plain stand-in for net.minecraft.world.level.block.RotatedPillarBlock, written for this project.
package net.minecraft.world.level.block;

public class RotatedPillarBlock {
}
