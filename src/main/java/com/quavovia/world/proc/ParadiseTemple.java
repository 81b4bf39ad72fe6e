package com.quavovia.world.proc;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Paradise Temple: a walled temple ground with a west gate, a pond crossed by
 * a causeway, a pillared main hall with a dais, two side halls and two belfries.
 */
public final class ParadiseTemple {

    public static final String KIND = "paradise_temple";

    /** Half-extent of the site passed to the terrain pass. */
    static final int HALF = 36;

    /** Half-extent of the core passed to the terrain pass. */
    static final int CORE = 8;

    /** Half-extent of the outer wall. */
    static final int WALL = 28;

    /**
     * One seeded rng is drawn in code order. Reordering any step that draws changes the result for
     * a given seed.
     */
    public static Layout layout(Frame frame, long seed,
                                java.util.function.IntBinaryOperator ground) {
        Layout out = new Layout();
        net.minecraft.util.RandomSource rng =
                net.minecraft.util.RandomSource.m_216335_(seed);
        java.util.function.IntBinaryOperator localGround = Kit.local(frame, ground);

        Kit.terrain(out, localGround, HALF, HALF, CORE,
                Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // Floor inside the wall.
        for (int u = -(WALL - 1); u <= WALL - 1; u++) {
            // -27 to 27 covers everything inside the wall at ±28.
            for (int v = -(WALL - 1); v <= WALL - 1; v++) {
                out.set(u, -1, v, Blocks.f_50506_.m_49966_());
            }
        }

        // Outer wall and the two gate pillars on the west side.
        Kit.wall(out, -WALL, WALL, -WALL, WALL, 3,
                Blocks.f_50542_.m_49966_(), Blocks.f_152561_.m_49966_(), 3);
        // One pillar pair at v -4 and one at v 4. Each pair is two deep (u -28 and -27) and eight
        // tall.
        for (int v : new int[]{-4, 4}) {
            for (int y = 0; y <= 7; y++) {
                out.set(-WALL, y, v, Blocks.f_50695_.m_49966_());
                out.set(-(WALL - 1), y, v, Blocks.f_50695_.m_49966_());
            }
        }

        // Gate lintel, roof and hanging lantern.
        for (int v = -5; v <= 5; v++) {
            // The lintel at y 5 spans v -5 to 5, one past each pillar pair.
            out.set(-WALL, 5, v, Blocks.f_50074_.m_49966_());
            out.set(-(WALL - 1), 5, v, Blocks.f_50655_.m_49966_());
        }
        // The gate roof spans u -29 to -26 and v -6 to 6, overhanging both faces of the wall.
        Kit.roof(out, Kit.TEMPLE, -(WALL + 1), -6, -(WALL - 2), 6, 8);
        out.set(-(WALL - 1), 4, 0, Kit.LANTERN_HANG);

        // ── Pond between the gate and the hall ──────────────────────────────
        for (int u = -(WALL - 4); u <= 0; u++) {
            for (int v = -(CORE + 12); v <= CORE + 12; v++) {
                // The pond spans u -24 to 0 and v -20 to 20. Its outline is the rim and the rest
                // is water.
                boolean rim = u == -(WALL - 4) || u == 0 || Math.abs(v) == CORE + 12;
                out.set(u, -1, v, rim ? Blocks.f_50281_.m_49966_()
                        : Blocks.f_49990_.m_49966_());
                if (!rim) {
                    out.set(u, -2, v, Blocks.f_49990_.m_49966_());
                    out.set(u, -3, v, Blocks.f_220864_.m_49966_());
                    out.clearUp(u, 0, v, 4);
                    // Scattered blocks on the surface and the bottom, away from the causeway.
                    if (Math.abs(v) > 4 && rng.m_188503_(7) == 0) {
                        out.set(u, 0, v, Blocks.f_50196_.m_49966_());
                    }
                    if (Math.abs(v) > 4 && rng.m_188503_(25) == 0) {
                        out.set(u, -2, v, Blocks.f_50386_.m_49966_());
                    }
                }
            }
        }

        // ── Causeway (5 wide) from the gate across the pond ─────────────────
        for (int u = -WALL; u <= 2; u++) {
            for (int v = -2; v <= 2; v++) {
                out.set(u, 0, v, Math.abs(v) == 2
                        ? Blocks.f_50650_.m_49966_() : Blocks.f_50472_.m_49966_());
                // Posts every fourth u along both edges: -28, -24 and so on up to 0.
                if (Math.abs(v) == 2 && Math.floorMod(u, 4) == 0) {
                    out.set(u, 1, v, Blocks.f_50074_.m_49966_());
                }
                // Supports under the edges where the causeway crosses the pond.
                if (u >= -(WALL - 4) && u <= 0
                        && Math.floorMod(u, 4) == 0 && Math.abs(v) == 2) {
                    out.fillDown(u, -1, v, Blocks.f_50283_.m_49966_(), 4);
                }
            }
        }

        // ── Lotus markers on both sides of the pond ─────────────────────────
        for (int s : new int[]{-12, 12}) {
            // (-12, ±12) lies inside the pond, clear of the causeway.
            lotus(out, -12, s);
        }

        // ── Main hall: checkered floor, perimeter pillars, inner wall ring ──
        int u0 = 4, u1 = 24, v0 = -14, v1 = 14;
        // The hall spans u 4 to 24 and v -14 to 14, just past the pond rim at u 0.
        for (int u = u0; u <= u1; u++) {
            for (int v = v0; v <= v1; v++) {
                out.fillDown(u, -1, v, Blocks.f_50735_.m_49966_(), 20);
                // (u + v) % 2 is -1 for negative odd sums. Only the == 0 test matters, so the
                // checker still alternates.
                out.set(u, 0, v, (u + v) % 2 == 0
                        ? Blocks.f_152555_.m_49966_() : Blocks.f_152559_.m_49966_());
                // Air is set before this cell's pillar and ring ops, so those follow it in
                // out.ops.
                for (int y = 1; y <= 9; y++) out.set(u, y, v, Kit.AIR);
                boolean edge = u == u0 || u == u1 || v == v0 || v == v1;
                // The ring runs at u 7, u 22 and |v| = 11, clipped to u 7..22 and |v| <= 11,
                // inside the perimeter.
                boolean bay = (u == u0 + 3 || u == u1 - 2 || Math.abs(v) == 11)
                        && u >= u0 + 3 && u <= u1 - 2 && Math.abs(v) <= 11;
                // Pillars along the perimeter.
                if (edge && Math.floorMod(u - u0 + v - v0, 3) == 0) {
                    for (int y = 1; y <= 7; y++) {
                        out.set(u, y, v, Blocks.f_50695_.m_49966_());
                    }
                }
                // Inner wall ring with a door on the west side and a top course.
                if (bay) {
                    for (int y = 1; y <= 7; y++) {
                        // The west door is at u 7, |v| <= 2, y 1 to 4: five wide and four high.
                        boolean door = u == u0 + 3 && Math.abs(v) <= 2 && y <= 4;
                        out.set(u, y, v, door ? Kit.AIR
                                : y == 7 ? Blocks.f_50074_.m_49966_()
                                : (y == 3 || y == 4) && Math.floorMod(v + u, 3) == 1
                                ? Blocks.f_50203_.m_49966_()
                                : Math.floorMod(u + v, 3) == 0
                                ? Blocks.f_50695_.m_49966_() : Blocks.f_50542_.m_49966_());
                    }
                }
                if (edge) out.set(u, 8, v, Blocks.f_50074_.m_49966_());
            }
        }
        // One block of overhang on each side: u 3 to 25 and v -15 to 15.
        Kit.roof(out, Kit.TEMPLE, u0 - 1, v0 - 1, u1 + 1, v1 + 1, 9);
        // Lanterns hung under the hall roof.
        for (int u = u0 + 4; u <= u1 - 3; u += 4) {
            // Lanterns at u 8, 12, 16 and 20 and v -9, -3, 3 and 9.
            for (int v = -9; v <= 9; v += 6) {
                out.set(u, 6, v, Kit.LANTERN_HANG);
            }
        }

        // Dais at the back of the hall.
        for (int u = 17; u <= 21; u++) {
            for (int v = -4; v <= 4; v++) {
                out.set(u, 1, v, Blocks.f_50333_.m_49966_());
                // The second tier drops the front row and one column per side: u 18 to 21, |v| up
                // to 3.
                if (u >= 18 && Math.abs(v) <= 3) {
                    out.set(u, 2, v, Blocks.f_50413_.m_49966_());
                }
            }
        }
        // The seat pad at y 3 rests on the tier at y 2. Its petals reach out to u 18 and 22.
        lotusSeat(out, 20, 0, 3);

        // Offering table with a campfire on top, and two columns beside the dais.
        out.set(15, 1, 0, Blocks.f_50256_.m_49966_());
        out.set(15, 2, 0, Blocks.f_50683_.m_49966_()
                .m_61124_(net.minecraft.world.level.block.CampfireBlock.f_51227_, false));
        for (int v : new int[]{-7, 7}) {
            for (int y = 1; y <= 6; y++) out.set(19, y, v, Blocks.f_50354_.m_49966_());
        }

        // Aisle and side rows leading to the dais.
        for (int u = 8; u <= 14; u++) {
            for (int v = -1; v <= 1; v++) {
                out.set(u, 1, v, Blocks.f_50350_.m_49966_());
            }
        }
        for (int u = 8; u <= 14; u += 2) {
            for (int v : new int[]{-6, -4, 4, 6}) {
                out.set(u, 1, v, Blocks.f_50336_.m_49966_());
            }
        }

        // Side halls north and south of the main hall.
        Kit.house(out, rng, Kit.MANSION, CORE, -(CORE + 18), 12, 8, 1,
                net.minecraft.core.Direction.SOUTH, false);
        Kit.house(out, rng, Kit.MANSION, CORE, CORE + 11, 12, 8, 1,
                net.minecraft.core.Direction.NORTH, false);

        // ── Two belfries beside the pond ────────────────────────────────────
        belfry(out, -6, 24);
        // Belfries at v ±24 stand between the pond edge at ±20 and the wall at ±28.
        belfry(out, -6, -24);
        return out;
    }

    /** Lotus marker: a short post, a 3x3 pad, four raised petals and a centre block. */
    static void lotus(Layout out, int cu, int cv) {
        BlockState ice = Blocks.f_50354_.m_49966_();
        BlockState petal = Blocks.f_50206_.m_49966_();
        // The post runs from y -1 to 0, so the pad at y 1 sits one above ground level.
        for (int y = -1; y <= 0; y++) out.set(cu, y, cv, Blocks.f_50283_.m_49966_());
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            out.set(cu + a, 1, cv + b, ice);
        }
        for (int[] p : new int[][]{{-2, 0}, {2, 0}, {0, -2}, {0, 2}}) {
            out.set(cu + p[0], 2, cv + p[1], petal);
            // Petals sit two out from the centre, one block outside the 3x3 pad, and are stacked
            // at y 1 and 2.
            out.set(cu + p[0], 1, cv + p[1], petal);
        }
        out.set(cu, 2, cv, Blocks.f_50074_.m_49966_());
    }

    /** Lotus seat: a 3x3 pad at height y, eight petals around it and a centre block. */
    static void lotusSeat(Layout out, int cu, int cv, int y) {
        BlockState petal = Blocks.f_50206_.m_49966_();
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            out.set(cu + a, y, cv + b, Blocks.f_50074_.m_49966_());
        }
        for (int[] p : new int[][]{{-2, 0}, {2, 0}, {0, -2}, {0, 2}, {-2, -2},
                {2, 2}, {-2, 2}, {2, -2}}) {
            // Eight petals at distance 2, one block outside the pad, at y + 1.
            out.set(cu + p[0], y + 1, cv + p[1], petal);
        }
        out.set(cu, y + 1, cv, Blocks.f_50346_.m_49966_());
    }

    /** Belfry: four corner posts, a 3x3 frame, a roof and a ceiling-hung bell. */
    static void belfry(Layout out, int cu, int cv) {
        for (int[] c : new int[][]{{-1, -1}, {-1, 1}, {1, -1}, {1, 1}}) {
            // The corner posts run from y 0 to 5 and carry the frame at y 6.
            for (int y = 0; y <= 5; y++) out.set(cu + c[0], y, cv + c[1], Blocks.f_50695_.m_49966_());
        }
        for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) {
            out.set(cu + a, 6, cv + b, Blocks.f_50655_.m_49966_());
        }
        // The roof covers 5x5, one block past each side of the frame.
        Kit.roof(out, Kit.TEMPLE, cu - 2, cv - 2, cu + 2, cv + 2, 7);
        // The bell at y 5 hangs from the frame block directly above it at y 6.
        out.set(cu, 5, cv, Blocks.f_50680_.m_49966_().m_61124_(
                net.minecraft.world.level.block.BellBlock.f_49680_,
                net.minecraft.world.level.block.state.properties.BellAttachType.CEILING));
    }

    private ParadiseTemple() {
    }
}
