// Plain stand-in for net.minecraft.world.level.block.Blocks, written for this project.
package net.minecraft.world.level.block;

public class Blocks {
}
