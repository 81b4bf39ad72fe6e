package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hakuji dojo procedural build: a fenced compound with a gatehouse and a path from the gate,
 * the dojo hall with an inlaid floor and an opened long side, a rimmed yard, a well, a small
 * shrine row, lanterns and trees.
 */
public final class HakujiDojo {
    private HakujiDojo() {}

    public static final String KIND = "hakuji_dojo";

    /** Compound half-extent. */
    static final int HALF = 24;
    /** Core size passed to the terrain pass. */
    static final int CORE = 6;
    /** Perimeter wall distance from the pad center. */
    static final int FENCE = 18;

    public static Layout layout(Frame f, long seed, java.util.function.IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource r = RandomSource.m_216335_(seed);
        var g = Kit.local(f, ground);

        // ── Ground & perimeter ──────────────────────────────────────────────────────
        Kit.terrain(l, g, HALF, HALF, CORE,
                Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());
        Kit.wall(l, -FENCE, FENCE, -FENCE, FENCE, 1,
                Blocks.f_50479_.m_49966_(), Blocks.f_50479_.m_49966_(), 2);
        // Gate posts stand on the front fence line u = -FENCE at v = ±3, capped by a course at y =
        // 5 spanning v = -4 to 4.
        for (int s : new int[]{-3, 3}) {                         // gate posts + small gatehouse
            for (int y = 0; y <= 4; y++) l.set(-FENCE, y, s, Blocks.f_50004_.m_49966_());
        }
        for (int v = -4; v <= 4; v++) l.set(-FENCE, 5, v, Blocks.f_50403_.m_49966_());
        l.set(-FENCE, 4, 0, Blocks.f_50745_.m_49966_());   // sign panel
        // The path runs from the gate at u = -18 to u = 0. pathStone draws from r for each of its
        // 57 cells, so resizing it shifts every later random choice.
        for (int u = -FENCE; u <= 0; u++)
            for (int v = -1; v <= 1; v++) l.set(u, -1, v, Kit.pathStone(r));

        // ── Dojo hall ───────────────────────────────────────────────────────────────
        int u0 = 2, v0 = -8, w = 13, d = 17;        // hall corner + footprint
        Kit.house(l, r, Kit.DOJO, u0, v0, w, d, 1, Direction.WEST, false);
        // Striped floor inlay and openings along the gate-facing wall.
        for (int u = u0 + 1; u < u0 + w - 1; u++)
            for (int v = v0 + 1; v < v0 + d - 1; v++)
                l.set(u, 0, v, Math.floorMod(v, 2) == 0
                        ? Blocks.f_50705_.m_49966_() : Blocks.f_50742_.m_49966_());
        for (int v = v0 + 1; v < v0 + d - 1; v++) {              // openings, a wall segment every third block
            // The wall stays where v - v0 is a multiple of 3 (v = -5, -2, 1, 4, 7); every other
            // cell opens at y = 1 and 2.
            if (Math.floorMod(v - v0, 3) != 0) { l.set(u0, 1, v, Kit.AIR); l.set(u0, 2, v, Kit.AIR); }
        }
        // Banner on the back wall and props along it.
        l.set(u0 + w - 2, 2, 0, Blocks.f_50430_.m_49966_().m_61124_(WallBannerBlock.f_57916_, Direction.WEST));
        for (int v = -6; v <= 6; v += 4) l.set(u0 + w - 2, 1, v, Blocks.f_50335_.m_49966_());
        // Rimmed yard with a cleared space above.
        for (int u = -12; u <= -3; u++)
            for (int v = -14; v <= -6; v++) {
                boolean rim = u == -12 || u == -3 || v == -14 || v == -6;
                l.set(u, -1, v, rim ? Blocks.f_50005_.m_49966_() : Blocks.f_49992_.m_49966_());
                l.clearUp(u, 0, v, 4);
            }

        // ── Well ────────────────────────────────────────────────────────────────────
        // Two-deep water column ringed by a 3x3 border.
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++) {
                // The centre cell is the two-deep water column; the other eight cells form the
                // border at y = 0.
                if (a == 0 && b == 0) { l.set(-8, -1, 10, Blocks.f_49990_.m_49966_());
                                        l.set(-8, -2, 10, Blocks.f_49990_.m_49966_()); }
                else l.set(-8 + a, 0, 10 + b, Blocks.f_50222_.m_49966_());
            }
        l.set(-9, 1, 10, Blocks.f_50479_.m_49966_());  // posts
        l.set(-7, 1, 10, Blocks.f_50479_.m_49966_());
        // Bar across the posts, and the piece hanging over the water.
        for (int b = -1; b <= 1; b++) l.set(-8 + b, 2, 10, Blocks.f_50399_.m_49966_());
        // This sits between the posts at (-9, 10) and (-7, 10), directly over the water.
        l.set(-8, 1, 10, Blocks.f_50184_.m_49966_());
        Kit.cherry(l, r, 10, 14, 0);

        // ── Shrine row ──────────────────────────────────────────────────────────────
        for (int u = 6; u <= 9; u++) l.set(u, 0, 12, Blocks.f_50399_.m_49966_());   // rail
        BlockState stone = Blocks.f_50387_.m_49966_();
        for (int k = 0; k < 3; k++) {
            int u = 13 + k * 2;
            l.set(u, 0, 16, stone); l.set(u, 1, 16, Blocks.f_50611_.m_49966_());
            l.set(u, 0, 15, Blocks.f_50112_.m_49966_());
        }

        // ── Compound lighting (hanging lanterns) & flora ────────────────────────────
        for (int v = -6; v <= 6; v += 6) l.set(u0 - 1, 3, v, Kit.LANTERN_HANG);
        Kit.stoneLantern(l, -4, -3);
        Kit.stoneLantern(l, -4, 3);
        Kit.pine(l, r, -14, 14, 0);
        Kit.bamboo(l, r, 14, -15, 0);

        return l;
    }
}
