// Plain stand-in for net.minecraft.world.level.block.SlabBlock, written for this project.
package net.minecraft.world.level.block;

public class SlabBlock {
}
