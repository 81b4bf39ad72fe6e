package com.quavovia.world.proc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/** Build output for one place: block ops plus entity spawns. */
public final class Layout {

    /**
     * mode is one of the constants below. extra is the depth for FILL_DOWN, the height for
     * CLEAR_UP, and 0 otherwise.
     */
    public record Op(int u, int y, int v, BlockState state, int mode, int extra) {
    }

    public record Spawn(int u, int y, int v, String what) {
    }

    public static final int SET = 0;
    /** Column under (u,v) from y down, `extra` blocks deep. */
    public static final int FILL_DOWN = 1;
    /** Clear from y up, `extra` blocks high. */
    public static final int CLEAR_UP = 2;

    public static final int SET_IF_AIR = 3;

    /**
     * Ops are appended in call order and never merged, so one cell may appear several times.
     */
    public final List<Op> ops = new ArrayList<>();
    public final List<Spawn> spawns = new ArrayList<>();

    public void set(int u, int y, int v, BlockState state) {
        ops.add(new Op(u, y, v, state, SET, 0));
    }

    /** Set a block only where there is air. */
    public void setIfAir(int u, int y, int v, BlockState state) {
        ops.add(new Op(u, y, v, state, SET_IF_AIR, 0));
    }

    /**
     * Corners may come in either order. The box is expanded at once into (|Δu|+1)(|Δy|+1)(|Δv|+1)
     * SET ops.
     */
    public void fill(int u0, int u1, int y0, int y1, int v0, int v1, BlockState state) {
        for (int u = Math.min(u0, u1); u <= Math.max(u0, u1); u++) {
            for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
                for (int v = Math.min(v0, v1); v <= Math.max(v0, v1); v++) {
                    set(u, y, v, state);
                }
            }
        }
    }

    /** Fill the column beneath (u,v) from y down. */
    public void fillDown(int u, int y, int v, BlockState state, int depth) {
        ops.add(new Op(u, y, v, state, FILL_DOWN, depth));
    }

    /** Clear the column above (u,v) from y up. */
    public void clearUp(int u, int y, int v, int height) {
        // CLEAR_UP ops always carry a null state.
        ops.add(new Op(u, y, v, null, CLEAR_UP, height));
    }

    public void spawn(int u, int y, int v, String what) {
        spawns.add(new Spawn(u, y, v, what));
    }
}
