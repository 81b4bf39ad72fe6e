// Plain stand-in for net.minecraft.world.level.block.BedBlock, written for this project.
package net.minecraft.world.level.block;

public class BedBlock {
}
