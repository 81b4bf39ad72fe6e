// Plain stand-in for net.minecraft.world.level.ClipContext, written for this project.
package net.minecraft.world.level;

public class ClipContext {
    public static enum Block {
        COLLIDER;
    }
    public static enum Fluid {
        NONE;
    }
}
