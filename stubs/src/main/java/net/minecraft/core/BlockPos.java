// Plain stand-in for net.minecraft.core.BlockPos, written for this project.
package net.minecraft.core;

public enum BlockPos {
    ZERO;
    public static class MutableBlockPos {
    }
}
