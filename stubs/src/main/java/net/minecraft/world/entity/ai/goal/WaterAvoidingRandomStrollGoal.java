// Plain stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal {
}
