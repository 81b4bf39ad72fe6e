// Plain stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
