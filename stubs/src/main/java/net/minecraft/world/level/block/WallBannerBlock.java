// Plain stand-in for net.minecraft.world.level.block.WallBannerBlock, written for this project.
package net.minecraft.world.level.block;

public class WallBannerBlock {
}
