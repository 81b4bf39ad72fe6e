package com.quavovia.world.proc;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Rotation;

/**
 * A local build frame anchored at a world point and turned by {@code dir} quarter turns.
 * Local u and v map to world x and z; y is up.
 */
public record Frame(int ox, int oy, int oz, int dir) {

    /**
     * Indexed by dir, which must be 0..3; x and z throw for other values while rotation() falls
     * back to NONE. The v axis is u turned a quarter: for dir = 1, x = ox - v and z = oz + u.
     */
    static final int[] UX = {1, 0, -1, 0};
    static final int[] UZ = {0, 1, 0, -1};

    public int x(int u, int v) { return ox + u * UX[dir] + v * (-UZ[dir]); }
    public int z(int u, int v) { return oz + u * UZ[dir] + v * UX[dir]; }

    public BlockPos pos(int u, int y, int v) { return new BlockPos(x(u, v), oy + y, z(u, v)); }

    /** Block rotation matching this frame's direction. */
    public Rotation rotation() {
        return switch (dir) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
