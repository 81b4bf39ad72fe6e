// Plain stand-in for net.minecraft.world.level.block.BambooStalkBlock, written for this project.
package net.minecraft.world.level.block;

public class BambooStalkBlock {
}
