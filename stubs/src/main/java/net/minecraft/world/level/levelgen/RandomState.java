// Plain stand-in for net.minecraft.world.level.levelgen.RandomState, written for this project.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
