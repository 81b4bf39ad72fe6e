// Plain stand-in for net.minecraft.world.level.levelgen.Heightmap, written for this project.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static enum Types {
        MOTION_BLOCKING,MOTION_BLOCKING_NO_LEAVES,WORLD_SURFACE,WORLD_SURFACE_WG;
    }
}
