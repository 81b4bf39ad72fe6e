// Plain stand-in for net.minecraft.world.level.block.BellBlock, written for this project.
package net.minecraft.world.level.block;

public class BellBlock {
}
