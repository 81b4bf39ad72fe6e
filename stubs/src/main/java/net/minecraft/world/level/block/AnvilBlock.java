// Plain stand-in for net.minecraft.world.level.block.AnvilBlock, written for this project.
package net.minecraft.world.level.block;

public class AnvilBlock {
}
