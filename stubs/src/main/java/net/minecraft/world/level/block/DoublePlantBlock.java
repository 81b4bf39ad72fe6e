// Plain stand-in for net.minecraft.world.level.block.DoublePlantBlock, written for this project.
package net.minecraft.world.level.block;

public class DoublePlantBlock {
}
