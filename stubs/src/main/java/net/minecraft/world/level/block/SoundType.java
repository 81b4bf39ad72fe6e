// Plain stand-in for net.minecraft.world.level.block.SoundType, written for this project.
package net.minecraft.world.level.block;

public class SoundType {
}
