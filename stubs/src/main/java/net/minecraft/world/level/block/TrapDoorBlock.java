// Plain stand-in for net.minecraft.world.level.block.TrapDoorBlock, written for this project.
package net.minecraft.world.level.block;

public class TrapDoorBlock {
}
