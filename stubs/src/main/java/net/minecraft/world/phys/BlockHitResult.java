// Plain stand-in for net.minecraft.world.phys.BlockHitResult, written for this project.
package net.minecraft.world.phys;

public class BlockHitResult {
}
