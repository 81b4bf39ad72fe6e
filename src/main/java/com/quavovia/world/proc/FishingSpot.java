package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fishing spot procedural build: an elliptical pond with a shore ring, a dock and a roofed
 * deck over the water, a small hut with a chimney, scattered props and trees.
 */
public final class FishingSpot {
    private FishingSpot() {}

    public static final String KIND = "fishing_spot";

    static final int HALF = 18, CORE = 6;

    /** NPC stand position (local u, v). */
    public static final int[] NPC_SPOT = {-8, 6};

    /**
     * Draws from r follow placement order, so adding or moving any draw changes everything placed
     * after it for the same seed.
     */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource r = RandomSource.m_216335_(seed);
        IntBinaryOperator g = Kit.local(f, ground);

        Kit.terrain(l, g, HALF, HALF, CORE, Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // The pond: an ellipse, deeper towards the middle, with a shore ring around it.
        int cu = 4, cv = -2, ru = 9, rv = 8;                        // ellipse center / radii
        // One block past each radius is exactly enough for the shore ring. d <= 1.35 allows at
        // most |u - cu| = 10 (d ≈ 1.23) and |v - cv| = 9 (d ≈ 1.27).
        for (int u = cu - ru - 1; u <= cu + ru + 1; u++)
            for (int v = cv - rv - 1; v <= cv + rv + 1; v++) {
                double d = Kit.sq((double) (u - cu) / ru) + Kit.sq((double) (v - cv) / rv);
                if (d <= 1.0) {
                    // Depth is 4 for d < 0.30, 3 for d < 0.70 and 2 toward the rim; the bed sits
                    // one below the deepest water.
                    int depth = d < 0.30 ? 4 : d < 0.70 ? 3 : 2;
                    for (int y = -1; y >= -depth; y--) l.set(u, y, v, Blocks.f_49990_.m_49966_());
                    l.set(u, -depth - 1, v, r.m_188503_(3) == 0
                            ? Blocks.f_49994_.m_49966_() : Blocks.f_49992_.m_49966_());
                    l.clearUp(u, 0, v, 6);
                    // This replaces the bottom water block near the rim. r is drawn only once d
                    // passes the threshold.
                    if (d > 0.75 && r.m_188503_(4) == 0) l.set(u, -depth, v, Blocks.f_50037_.m_49966_());
                    if (d > 0.80 && r.m_188503_(5) == 0) l.set(u, 0, v, Blocks.f_50196_.m_49966_());
                } else if (d <= 1.35) {                             // shore ring
                    l.set(u, -1, v, r.m_188503_(3) == 0
                            ? Blocks.f_49992_.m_49966_() : Blocks.f_220864_.m_49966_());
                    // The second draw happens only when the first fails, giving about 1 in 3 cells
                    // the two-high block and 2 in 9 the single one.
                    if (r.m_188503_(3) == 0) { l.set(u, 0, v, Blocks.f_50130_.m_49966_());
                        l.set(u, 1, v, Blocks.f_50130_.m_49966_()); }
                    else if (r.m_188503_(3) == 0) l.set(u, 0, v, Blocks.f_50359_.m_49966_());
                }
            }

        // Dock across the pond.
        for (int u = -6; u <= 6; u++)
            for (int v = -1; v <= 1; v++) {
                // The dock goes in after the pond, so the pond's clearUp cannot remove it.
                l.set(u, 0, v + cv, Blocks.f_50741_.m_49966_());
                // Piles stand on the two side rows at u = -6, -3, 0, 3, 6.
                if (Math.abs(v) == 1 && Math.floorMod(u, 3) == 0) {             // piles with a post on top
                    l.fillDown(u, -1, v + cv, Blocks.f_50000_.m_49966_(), 6);
                    l.set(u, 1, v + cv, Blocks.f_50479_.m_49966_());
                }
            }
        // Deck at the east end of the dock.
        for (int u = 5; u <= 9; u++)
            for (int v = cv - 2; v <= cv + 2; v++) {
                l.set(u, 0, v, Blocks.f_50741_.m_49966_());
                // The corner pillars rise to y = 3. The other edge cells get a rail, except the
                // dock side at u = 5, which stays open.
                boolean corner = (u == 5 || u == 9) && Math.abs(v - cv) == 2;
                if (corner) { l.fillDown(u, -1, v, Blocks.f_50000_.m_49966_(), 6);
                    for (int y = 1; y <= 3; y++) l.set(u, y, v, Blocks.f_50000_.m_49966_()); }
                else if (u == 9 || Math.abs(v - cv) == 2)
                    l.set(u, 1, v, Blocks.f_50479_.m_49966_());
            }
        l.set(5, 1, cv, Kit.AIR);                                    // opening from the dock
        // Roof over the deck with a hanging lantern.
        Kit.roof(l, Kit.SMITH, 4, cv - 3, 10, cv + 3, 4);
        l.set(7, 3, cv, Kit.LANTERN_HANG);
        l.set(8, 1, cv + 1, Blocks.f_50618_.m_49966_());

        // Small hut at the west edge with furnishings and a chimney.
        int top = Kit.house(l, r, Kit.SMITH, -15, 2, 7, 7, 1, Direction.EAST, false);
        l.set(-14, 1, 3, Blocks.f_50618_.m_49966_());
        l.set(-14, 1, 7, Blocks.f_50087_.m_49966_());
        l.set(-11, 1, 7, Blocks.f_50619_.m_49966_());
        Kit.chimney(l, -10, 7, 2, top);
        l.set(-14, 1, 5, Blocks.f_50336_.m_49966_());
        l.set(-13, 1, 5, Blocks.f_50336_.m_49966_());
        // Props outside the hut.
        l.set(-7, 0, 1, Blocks.f_50715_.m_49966_());
        l.set(-7, 0, 9, Blocks.f_50618_.m_49966_());
        l.set(-6, 0, 9, Blocks.f_50183_.m_49966_());
        for (int v = 10; v <= 12; v++) l.set(-8, 0, v, Blocks.f_50479_.m_49966_());
        l.set(-8, 1, 11, Blocks.f_50266_.m_49966_());
        l.set(-4, 0, 10, Blocks.f_50683_.m_49966_());
        l.set(-4, 0, 12, Blocks.f_50005_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
        l.set(-2, 0, 10, Blocks.f_50005_.m_49966_());
        for (int k = 0; k < 3; k++) l.set(-15 + k, 0, 11, Blocks.f_49999_
                .m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z));

        // Marker under the NPC spot, with props beside it.
        BlockState mark = Blocks.f_50387_.m_49966_();
        // The marker and the post with a lantern beside it are offsets from NPC_SPOT. The cluster
        // below uses fixed coordinates and does not follow it.
        l.set(NPC_SPOT[0], -1, NPC_SPOT[1], mark);
        l.set(NPC_SPOT[0] - 1, 0, NPC_SPOT[1] - 1, Blocks.f_50479_.m_49966_());
        l.set(NPC_SPOT[0] - 1, 1, NPC_SPOT[1] - 1, Blocks.f_50681_.m_49966_());
        for (int[] c : new int[][]{{-10, 0, 5}, {-10, 0, 6}, {-10, 1, 6}, {-10, 0, 7}, {-11, 0, 6},
                {-11, 0, 7}, {-11, 1, 7}, {-9, 0, 8}}) l.set(c[0], c[1], c[2], Blocks.f_271197_.m_49966_());
        // Trees around the site.
        Kit.pine(l, r, -11, -10, 0);
        Kit.pine(l, r, 11, 11, 0);
        Kit.cherry(l, r, -11, 12, 0);
        Kit.bamboo(l, r, 11, -11, 0);
        return l;
    }
}
