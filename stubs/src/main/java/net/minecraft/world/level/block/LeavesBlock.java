// Plain stand-in for net.minecraft.world.level.block.LeavesBlock, written for this project.
package net.minecraft.world.level.block;

public class LeavesBlock {
}
