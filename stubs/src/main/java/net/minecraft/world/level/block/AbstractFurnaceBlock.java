// Plain stand-in for net.minecraft.world.level.block.AbstractFurnaceBlock, written for this project.
package net.minecraft.world.level.block;

public class AbstractFurnaceBlock {
}
