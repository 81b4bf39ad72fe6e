// Plain stand-in for net.minecraft.core.Direction, written for this project.
package net.minecraft.core;

public enum Direction {
    EAST,NORTH,SOUTH,UP,WEST;
    public static class Axis {
    }
    public static enum Plane {
        HORIZONTAL;
    }
}
