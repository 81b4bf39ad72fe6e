// Plain stand-in for net.minecraft.world.level.block.CampfireBlock, written for this project.
package net.minecraft.world.level.block;

public class CampfireBlock {
}
