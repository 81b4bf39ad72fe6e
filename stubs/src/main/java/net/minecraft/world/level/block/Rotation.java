// Plain stand-in for net.minecraft.world.level.block.Rotation, written for this project.
package net.minecraft.world.level.block;

public enum Rotation {
    CLOCKWISE_180,CLOCKWISE_90,COUNTERCLOCKWISE_90,NONE;
}
