// Plain stand-in for net.minecraft.world.DifficultyInstance, written for this project.
package net.minecraft.world;

public class DifficultyInstance {
}
