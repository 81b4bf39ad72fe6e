// Plain stand-in for net.minecraft.world.level.LevelReader, written for this project.
package net.minecraft.world.level;

public class LevelReader {
}
