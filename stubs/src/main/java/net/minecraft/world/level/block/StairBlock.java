// Plain stand-in for net.minecraft.world.level.block.StairBlock, written for this project.
package net.minecraft.world.level.block;

public class StairBlock {
}
