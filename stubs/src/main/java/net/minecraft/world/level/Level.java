// Plain stand-in for net.minecraft.world.level.Level, written for this project.
package net.minecraft.world.level;

public enum Level {
    OVERWORLD;
}
