// Plain stand-in for net.minecraft.world.entity.ai.goal.FollowOwnerGoal, written for this project.
package net.minecraft.world.entity.ai.goal;

public class FollowOwnerGoal {
}
