// Plain stand-in for net.minecraft.util.RandomSource, written for this project.
package net.minecraft.util;

public class RandomSource {
}
