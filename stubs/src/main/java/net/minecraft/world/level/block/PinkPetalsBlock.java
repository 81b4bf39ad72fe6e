// Plain stand-in for net.minecraft.world.level.block.PinkPetalsBlock, written for this project.
package net.minecraft.world.level.block;

public class PinkPetalsBlock {
}
