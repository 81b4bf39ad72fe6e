// Plain stand-in for net.minecraft.world.level.block.ButtonBlock, written for this project.
package net.minecraft.world.level.block;

public class ButtonBlock {
}
