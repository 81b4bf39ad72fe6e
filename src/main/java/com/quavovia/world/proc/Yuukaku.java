/*
 * Builds the block plan for a walled street quarter in local (u, y, v) coordinates, with y = 0 at
 * street level and the pavement at y = -1. layout seeds one RandomSource, adapts the ground
 * function through Kit.local, then writes terrain, paving, promenade, trees, lantern posts, wall,
 * gate, the lots from lots() with their furnishings, the palace and, from version 2, remodel.
 * Later writes replace earlier ones at the same cell, so the order of these steps decides what
 * survives. All random draws come from the one source in a fixed order, so the same seed and
 * version give the same plan, while adding or removing a draw shifts every later result.
 */
package com.quavovia.world.proc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;

/**
 * The pleasure quarter: two rows of tea houses along a lantern-lit street inside a low
 * wall, cherry trees on the central promenade, a roofed gate at one end of the street
 * and a large palace house.
 */
public final class Yuukaku {

    public static final String KIND = "yuukaku";

    // footprint
    static final int HALF_U = 46, HALF_V = 32, CORE = 10;
    /**
     * The wall ring is every cell with |u| == 37 or |v| == 23; the paving fills the inside from
     * -36 to 36 and -22 to 22.
     */
    static final int WALL_U = 37, WALL_V = 23; // low curtain wall
    public static final int[] PAIR_SPOT = {25, 1};

    // house rows along both flanks
    record Lot(int u0, int v0, int w, int d, int floors, Direction door, Kit.Palette p) {}

    /**
     * Lays mirrored pairs along two u segments, one lot facing south at v0 = -13 and one facing
     * north at v0 = 6, while at least seven cells of the segment remain. The counter i is not
     * reset between segments, so widths, palettes and heights continue their cycle. Trace: segment
     * one gives u = -34 (w 7) and -26 (w 8), then -17 + 6 > -13 stops; segment two gives -8 (w 9)
     * and 2 (w 7), then 16 > 10 stops. That makes 8 row lots plus 8 fixed ones, 16 in all.
     */
    static List<Lot> lots() {
        List<Lot> out = new ArrayList<>();
        int[][] segs = {{-34, -13}, {-8, 10}};
        int i = 0;
        for (int[] seg : segs) {
            int u = seg[0];
            while (u + 6 <= seg[1]) {
                // The last lot of a segment is clipped so it ends on the segment's end cell.
                int w = Math.min(seg[1] - u + 1, 7 + (i % 3));
                Kit.Palette p = (i % 2 == 0) ? Kit.RED_HOUSE : Kit.ORANGE_HOUSE;
                // The south row is taller when i % 3 == 1 and the north row when i % 3 == 2, so
                // tall houses never face each other across the street.
                int fl = 2 + (i % 3 == 1 ? 1 : 0); // a few taller houses in the row
                out.add(new Lot(u, -13, w, 8, fl, Direction.SOUTH, p));
                out.add(new Lot(u, 6, w, 8, 2 + (i % 3 == 2 ? 1 : 0), Direction.NORTH, (i % 2 == 0) ? Kit.ORANGE_HOUSE : Kit.RED_HOUSE));
                // The extra 1 leaves a one-cell gap between neighbouring lots.
                u += w + 1;
                i++;
            }
        }
        // smaller houses behind the rows
        out.add(new Lot(-30, -21, 7, 6, 1, Direction.SOUTH, Kit.ORANGE_HOUSE));
        out.add(new Lot(-22, -21, 7, 6, 2, Direction.SOUTH, Kit.RED_HOUSE));
        out.add(new Lot(-30, 16, 7, 6, 2, Direction.NORTH, Kit.RED_HOUSE));
        out.add(new Lot(-22, 16, 7, 6, 1, Direction.NORTH, Kit.ORANGE_HOUSE));
        out.add(new Lot(-4, -21, 7, 6, 1, Direction.SOUTH, Kit.RED_HOUSE));
        out.add(new Lot(4, 16, 7, 6, 1, Direction.NORTH, Kit.ORANGE_HOUSE));
        // two larger houses at the far end of the street
        out.add(new Lot(16, -14, 9, 9, 2, Direction.SOUTH, Kit.ORANGE_HOUSE));
        out.add(new Lot(27, -14, 8, 9, 2, Direction.SOUTH, Kit.RED_HOUSE));
        return out;
    }

    /**
     * Returns 50 points: 16 u values from -32 to 28 on each of v = -2 and v = 2, then 9 v values
     * from -20 to 20 on each of the cross-street lines u = -11 and u = 13.
     */
    public static List<int[]> spots() {
        List<int[]> s = new ArrayList<>();
        for (int u = -32; u <= 30; u += 4) {
            s.add(new int[]{u, -2});
            s.add(new int[]{u, 2});
        }
        for (int v = -20; v <= 20; v += 5) {
            s.add(new int[]{-11, v});
            s.add(new int[]{13, v});
        }
        return s;
    }

    public static Layout layout(Frame frame, long seed, IntBinaryOperator ground) {
        // Defaults to version 2, so remodel runs.
        return layout(frame, seed, ground, 2);
    }

    public static Layout layout(Frame frame, long seed, IntBinaryOperator ground, int ver) {
        Layout L = new Layout();
        RandomSource rnd = RandomSource.m_216335_(seed);
        IntBinaryOperator ground2 = Kit.local(frame, ground);

        // terrain around the quarter
        Kit.terrain(L, ground2, HALF_U, HALF_V, CORE, Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // paved street, wider central promenade
        for (int u = -(WALL_U - 1); u < WALL_U; u++) {
            for (int v = -(WALL_V - 1); v < WALL_V; v++) {
                // The block whose draw with bound 5 returns 0 is mixed at random into the other.
                L.set(u, -1, v, rnd.m_188503_(5) == 0 ? Blocks.f_49994_.m_49966_() : Blocks.f_220843_.m_49966_());
            }
        }
        // Starts at u = -40, three cells past the wall, so the promenade runs out through the
        // gate. Cells with |v| == 4 form the kerb; inside, the parity of u + v makes a
        // checkerboard, which holds for negative sums too since an odd sum leaves 1 or -1.
        for (int u = -(WALL_U + 3); u < WALL_U; u++) {
            for (int v = -4; v <= 4; v++) {
                L.set(u, -1, v, Math.abs(v) == 4 ? Blocks.f_50735_.m_49966_()
                        : (u + v) % 2 == 0 ? Blocks.f_50222_.m_49966_() : Blocks.f_50387_.m_49966_());
            }
        }
        // the two cross streets
        for (int u0 : new int[]{-11, 13}) {
            for (int u = u0 - 1; u <= u0 + 1; u++) {
                for (int v = -(WALL_V - 1); v < WALL_V; v++) {
                    // The promenade cells with |v| <= 4 are skipped so its pattern stays intact.
                    if (Math.abs(v) > 4) L.set(u, -1, v, Blocks.f_50652_.m_49966_());
                }
            }
        }

        // cherry trees along the promenade
        for (int u0 = -30; u0 <= 10; u0 += 10) {
            for (int du = -1; du <= 1; du++) {
                for (int dv = -1; dv <= 1; dv++) {
                    L.set(u0 + du, 0, dv, (Math.abs(du) == 1 || Math.abs(dv) == 1)
                            ? Blocks.f_50403_.m_49966_() : Blocks.f_50440_.m_49966_());
                }
            }
            L.set(u0, -1, 0, Blocks.f_50493_.m_49966_());
            Kit.cherry(L, rnd, u0, 0, 1);
        }

        // hanging lantern lines down the streets
        for (int u = -34; u <= 34; u += 4) {
            for (int v : new int[]{-4, 4}) {
                // Skips posts within one cell of a cross street: of the 18 positions, u = -10 and
                // u = 14 drop out.
                if (Math.abs(u - 13) <= 1 || Math.abs(u + 11) <= 1) continue;
                for (int y = 0; y <= 3; y++) L.set(u, y, v, Blocks.f_50483_.m_49966_());
                L.set(u, 4, v, Blocks.f_50403_.m_49966_());
                // v - signum(v) is one step toward the street centre, so at v = 4 the arm and
                // lantern sit at v = 3, under the y = 4 arm.
                L.set(u, 3, v - Integer.signum(v), Kit.LANTERN_HANG);
                L.set(u, 4, v - Integer.signum(v), Blocks.f_50483_.m_49966_());
            }
        }

        // curtain wall
        for (int u = -WALL_U; u <= WALL_U; u++) {
            for (int v = -WALL_V; v <= WALL_V; v++) {
                if (Math.abs(u) != WALL_U && Math.abs(v) != WALL_V) continue;
                // Leaves a seven-cell opening, v from -3 to 3, on the gate side.
                if (u == -WALL_U && Math.abs(v) <= 3) continue; // gate opening
                for (int y = 0; y <= 2; y++) {
                    L.set(u, y, v, Blocks.f_220844_.m_49966_());
                }
                L.set(u, 3, v, Blocks.f_152561_.m_49966_());
            }
        }
        // Runs after the wall so the gate posts at v = -4 and 4 replace the wall blocks there.
        gate(L, -WALL_U);

        // the house rows
        for (Lot lot : lots()) {
            Kit.house(L, rnd, lot.p(), lot.u0(), lot.v0(), lot.w(), lot.d(),
                    lot.floors(), lot.door(), true);
            // Runs after each house so its blocks replace what the house left in those cells.
            furnish(L, rnd, lot);
        }

        // the palace house
        palace(L, rnd);

        // version 2 additions
        if (ver >= 2) remodel(L, rnd);
        return L;
    }

    /**
     * Version 2 additions: a moat and bridge before the gate, chains of lanterns across
     * the street, a bell tower, lanterns along the long walls and extra palace details.
     */
    static void remodel(Layout L, RandomSource rnd) {
        // moat in front of the gate
        for (int u = -41; u <= -39; u++) {
            for (int v = -14; v <= 14; v++) {
                L.set(u, -1, v, Blocks.f_49990_.m_49966_());
                L.set(u, -2, v, Blocks.f_49990_.m_49966_());
                L.set(u, -3, v, Blocks.f_50222_.m_49966_());
                L.clearUp(u, 0, v, 3);
            }
        }
        for (int u = -42; u <= -38; u++) {
            for (int v = -15; v <= 15; v += 30) {
                L.set(u, -1, v, Blocks.f_50222_.m_49966_());
            }
        }
        // raised bridge across the moat, with railings on both sides
        for (int u = -43; u <= -37; u++) {
            // Deck cells within two of u = -40 are lifted to y = 1: u = -43 and -37 sit at y = 0,
            // u = -42 and -38 are raised and use the edge block.
            int dist = Math.abs(u + 40);
            int y = dist <= 2 ? 1 : 0;
            for (int v = -2; v <= 2; v++) {
                L.set(u, y, v, dist == 2 ? Blocks.f_50657_.m_49966_() : Blocks.f_50655_.m_49966_());
            }
            L.set(u, y + 1, -2, Blocks.f_50661_.m_49966_());
            L.set(u, y + 1, 2, Blocks.f_50661_.m_49966_());
        }
        L.set(-43, 2, -2, Blocks.f_50681_.m_49966_());
        L.set(-43, 2, 2, Blocks.f_50681_.m_49966_());
        // chains strung across the street with lanterns hung below
        for (int u = -34; u <= 34; u += 4) {
            // Picks u with u mod 8 == 6 (-34, -26, ... 30), less -10 and 14 beside the cross
            // streets, giving seven chains at y = 5 above the post caps.
            if (Math.floorMod(u, 8) == 6 && Math.abs(u - 13) > 1 && Math.abs(u + 11) > 1) {
                for (int v = -4; v <= 4; v++)
                    L.set(u, 5, v, Blocks.f_50184_.m_49966_().m_61124_(ChainBlock.f_55923_, Direction.Axis.Z));
                for (int v = -2; v <= 2; v += 2) L.set(u, 4, v, Kit.LANTERN_HANG);
            }
        }
        // bell tower with a lookout platform under a tiled roof
        int pu = 30, pv = -19;
        for (int[] c : new int[][]{{-1, -1}, {-1, 1}, {1, -1}, {1, 1}})
            for (int y = 0; y <= 9; y++) L.set(pu + c[0], y, pv + c[1], Blocks.f_50483_.m_49966_());
        for (int y = 0; y <= 10; y++) L.set(pu, y, pv - 2, Blocks.f_50004_.m_49966_());
        // ladder up to the platform
        for (int y = 1; y <= 9; y++) L.set(pu, y, pv - 1, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        for (int du = -2; du <= 2; du++)
            for (int dv = -2; dv <= 2; dv++) {
                L.set(pu + du, 10, pv + dv, (Math.abs(du) == 2 || Math.abs(dv) == 2)
                        ? Blocks.f_50403_.m_49966_() : Blocks.f_50745_.m_49966_());
                if (Math.abs(du) == 2 || Math.abs(dv) == 2)
                    L.set(pu + du, 11, pv + dv, Blocks.f_50483_.m_49966_());
            }
        // The deck loop wrote over the ladder cell at y = 10, so the ladder top is put back after
        // it.
        L.set(pu, 10, pv - 1, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        for (int[] c : new int[][]{{-2, -2}, {-2, 2}, {2, -2}, {2, 2}})
            for (int y = 12; y <= 13; y++) L.set(pu + c[0], y, pv + c[1], Blocks.f_50483_.m_49966_());
        Kit.roof(L, Kit.RED_HOUSE, pu - 3, pv - 3, pu + 3, pv + 3, 14);   // tiled roof
        // Hangs from the ceiling at y = 13, under the roof laid at y = 14.
        L.set(pu, 13, pv, Blocks.f_50680_.m_49966_().m_61124_(BellBlock.f_49680_, BellAttachType.CEILING));
        // lanterns on posts along the long walls, only where the space is free
        for (int u = -(WALL_U - 3); u <= WALL_U - 3; u += 6) {
            for (int v : new int[]{-(WALL_V - 1), WALL_V - 1}) {
                L.setIfAir(u, 0, v, Blocks.f_50479_.m_49966_());
                L.setIfAir(u, 1, v, Blocks.f_50214_.m_49966_());
                L.setIfAir(u, 2, v, Kit.LANTERN);
            }
        }
        // extra details inside the palace
        for (int u = 19; u <= 31; u += 3) L.set(u, 5, 14, Blocks.f_50340_.m_49966_());
        for (int u = 20; u <= 30; u += 5) L.set(u, 7, 17, Kit.LANTERN_HANG);
    }

    static void gate(Layout L, int u0) {
        BlockState post = Blocks.f_50695_.m_49966_();
        BlockState beam = Blocks.f_50745_.m_49966_();
        for (int v : new int[]{-4, 4})
            for (int y = 0; y <= 6; y++) {
                L.set(u0, y, v, post);
                L.set(u0 + 1, y, v, post);
            }
        for (int v = -5; v <= 5; v++) {
            L.set(u0, 7, v, beam);
            L.set(u0 + 1, 7, v, beam);
        }
        Kit.roof(L, Kit.RED_HOUSE, u0 - 1, -6, u0 + 2, 6, 8);
        for (int v = -2; v <= 2; v += 2) L.set(u0, 6, v, Kit.LANTERN_HANG);
        // banner slats across the opening
        for (int v = -3; v <= 3; v++) L.set(u0 + 1, 6, v, (v % 2 == 0) ? Blocks.f_50108_.m_49966_() : Kit.AIR);
    }

    static void furnish(Layout L, RandomSource rnd, Lot lot) {
        // Interior bounds one cell inside the lot; for the lot at u0 = -34, w = 7, v0 = -13, d = 8
        // these are u -33 to -29 and v -12 to -7.
        int iu0 = lot.u0() + 1, iu1 = lot.u0() + lot.w() - 2;
        int iv0 = lot.v0() + 1, iv1 = lot.v0() + lot.d() - 2;
        // furnishings along the back wall opposite the door
        int backV = (lot.door() == Direction.SOUTH) ? iv0 : iv1;
        for (int f = 0; f < lot.floors(); f++) {
            // Floors are stacked every four cells: y = 1, 5, 9.
            int y = 1 + f * 4;
            for (int u = iu0 + 1; u <= iu1; u++) {
                // The number of draws grows with lot width, so resizing a lot changes every later
                // random choice.
                if (rnd.m_188503_(3) > 0) L.set(u, y, backV, Blocks.f_50350_.m_49966_());
            }
            L.set(iu1, y, backV, rnd.m_188499_() ? Blocks.f_50276_.m_49966_() : Blocks.f_50065_.m_49966_());
            if (f == 0) L.set(iu1, y, (lot.door() == Direction.SOUTH) ? iv1 : iv0, Blocks.f_50618_.m_49966_());
        }
    }

    // the palace house with its forecourt
    static void palace(Layout L, RandomSource rnd) {
        // The palace covers u 16 to 34 and v 6 to 18, three floors, with its door facing the
        // street to the north.
        int u0 = 16, v0 = 6, w = 19, d = 13;
        Kit.house(L, rnd, Kit.PALACE, u0, v0, w, d, 3, Direction.NORTH, true);
        // forecourt in front of the entrance
        for (int u = u0 + 6; u <= u0 + 12; u++) L.set(u, 0, v0 - 1, Blocks.f_50738_.m_49966_());
        // Posts at u = 20 and u = 30 flank the forecourt row, two cells before the front.
        for (int u : new int[]{u0 + 4, u0 + 14}) {
            L.set(u, 0, v0 - 2, Blocks.f_50609_.m_49966_());
            L.set(u, 1, v0 - 2, Blocks.f_50681_.m_49966_());
        }
        // interior rows on each floor and fences along the back
        for (int u = u0 + 2; u <= u0 + w - 3; u++) L.set(u, 1, v0 + 6, Blocks.f_50350_.m_49966_());
        for (int u = u0 + 3; u <= u0 + w - 4; u += 3) L.set(u, 2, v0 + d - 2, Blocks.f_50307_.m_49966_());
        for (int y : new int[]{5, 9})
            for (int u = u0 + 2; u <= u0 + w - 3; u += 2) L.set(u, y, v0 + 6, Blocks.f_50350_.m_49966_());
    }

    private Yuukaku() {
    }
}
