// Plain stand-in for net.minecraft.world.Difficulty, written for this project.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;
}
