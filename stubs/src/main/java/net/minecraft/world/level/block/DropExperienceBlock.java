// Plain stand-in for net.minecraft.world.level.block.DropExperienceBlock, written for this project.
package net.minecraft.world.level.block;

public class DropExperienceBlock {
}
