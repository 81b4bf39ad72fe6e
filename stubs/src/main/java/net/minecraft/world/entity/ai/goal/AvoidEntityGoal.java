// Plain stand-in for net.minecraft.world.entity.ai.goal.AvoidEntityGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

public class AvoidEntityGoal {
}
