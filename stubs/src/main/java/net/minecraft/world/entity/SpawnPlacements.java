// Plain stand-in for net.minecraft.world.entity.SpawnPlacements, written for this project.
package net.minecraft.world.entity;

public class SpawnPlacements {
    public static enum Type {
        ON_GROUND;
    }
}
