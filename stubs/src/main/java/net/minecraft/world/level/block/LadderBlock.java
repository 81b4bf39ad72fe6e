// Plain stand-in for net.minecraft.world.level.block.LadderBlock, written for this project.
package net.minecraft.world.level.block;

public class LadderBlock {
}
