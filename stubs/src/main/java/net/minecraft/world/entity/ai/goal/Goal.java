// Plain stand-in for net.minecraft.world.entity.ai.goal.Goal, written for this project.
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public static enum Flag {
        LOOK,MOVE,TARGET;
    }
}
