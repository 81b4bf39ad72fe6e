// Plain stand-in for net.minecraft.world.level.block.LanternBlock, written for this project.
package net.minecraft.world.level.block;

public class LanternBlock {
}
