// Plain stand-in for net.minecraft.world.entity.HumanoidArm, written for this project.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT;
}
