package com.quavovia.world.proc;

import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/** ══════ BUTTERFLY MANSION ══════
 *  A walled estate with two butterfly-shaped flower gardens along the entry path,
 *  a hall of beds, a smaller house, a dojo and a roofed porch, plus a pond, trees
 *  and stone lanterns in the yard. Two nurses are spawned on the grounds. */
public final class ButterflyMansion {
    public static final String KIND = "butterfly_mansion";

    static final int HALF = 34;     // half-size of the grounds
    static final int CORE = 8;
    static final int WALL = 25;     // half-size of the outer wall

    private ButterflyMansion() {}

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource r = RandomSource.m_216335_(seed);
        ground = Kit.local(f, ground);

        // ── grounds ──
        Kit.terrain(l, ground, HALF, HALF, CORE,
            Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // ── outer wall around the lot ──────────────────
        int W = 2;
        // These bounds equal WALL; the gate at u = -25 and the start of the path depend on them.
        Kit.wall(l, -25, 25, -25, 25, W,
                Blocks.f_50287_.m_49966_(), Blocks.f_50293_.m_49966_(), 2);
        // gate posts and lintel in the west wall
        for (int s : new int[]{-3, 3}) for (int y = 0; y <= 4; y++)
            l.set(-25, y, s, Blocks.f_271326_.m_49966_());
        // The lintel rows overhang the posts at v = -3 and 3 by one block at y 5 and by two at y
        // 6.
        for (int v = -4; v <= 4; v++) l.set(-25, 5, v, Blocks.f_271304_.m_49966_());
        for (int v = -5; v <= 5; v++) l.set(-25, 6, v, Blocks.f_271301_.m_49966_());
        // Hangs at the gate centre, under the lintel.
        l.set(-25, 4, 0, Kit.LANTERN_HANG);
        // stone path from the gate, then across in front of the houses
        for (int u = -25; u <= 4; u++) for (int v = -1; v <= 1; v++)
            l.set(u, -1, v, Kit.pathStone(r));
        // The cross path at u = 4 meets the entry path where it ends.
        for (int v = -18; v <= 18; v++) l.set(4, -1, v, Kit.pathStone(r));

        // butterfly gardens, one on each side of the path
        for (int side : new int[]{-1, 1}) butterfly(l, r, -14, side * 9, side);

        // ── furnished houses ──
        // hall with two rows of beds:
        Kit.house(l, r, Kit.MANSION, 6, -20, 15, 16, 1, Direction.WEST, false);
        // Six beds per row at u = 8 to 18; the feet point inward, at v = -17 and v = -8.
        for (int u = 8; u <= 18; u += 2) {
            bed(l, u, -18, Direction.NORTH);
            bed(l, u, -7, Direction.SOUTH);
        }
        // Blocks at u = 9, 13 and 17 sit on v = -12, between the two bed rows.
        for (int u = 8; u <= 18; u += 4) l.set(u + 1, 1, -12, Blocks.f_50336_.m_49966_());
        l.set(19, 1, -12, Blocks.f_50255_.m_49966_());
        l.set(19, 1, -13, Blocks.f_50256_.m_49966_());
        // smaller house
        Kit.house(l, r, Kit.MANSION, 6, 5, 9, 9, 1, Direction.WEST, false);
        l.set(8, 1, 12, Blocks.f_50255_.m_49966_());
        l.set(9, 1, 12, Blocks.f_50618_.m_49966_());
        l.set(10, 1, 12, Blocks.f_50618_.m_49966_());
        l.set(12, 1, 12, Blocks.f_50078_.m_49966_());
        for (int u = 8; u <= 12; u += 2) l.set(u, 3, 9, Blocks.f_50335_.m_49966_());
        // dojo
        Kit.house(l, r, Kit.DOJO, 6, 16, 15, 8, 1, Direction.NORTH, false);
        for (int u = 8; u <= 18; u += 5) l.set(u, 1, 22, Blocks.f_50335_.m_49966_());
        for (int u = 9; u <= 17; u += 4) l.set(u, 1, 18, Blocks.f_50716_.m_49966_());
        // roofed porch along the east side
        for (int v = -6; v <= 6; v++) {
            l.set(23, 3, v, Blocks.f_50267_.m_49966_());          // porch roof
            // floorMod keeps the spacing even across negative v: v = -6, -3, 0, 3 and 6.
            if (Math.floorMod(v, 3) == 0) l.set(23, 2, v, Blocks.f_50041_.m_49966_());
        }
        // Columns at v = -7 and 7 stand just past both ends of the roof.
        for (int y = 0; y <= 3; y++) { l.set(23, y, -7, Blocks.f_50479_.m_49966_());
                                       l.set(23, y, 7, Blocks.f_50479_.m_49966_()); }

        // ── the yard: pond, trees, lanterns ───────────────────────
        Kit.pond(l, r, 12, 0, 4, 2, true);
        Kit.wisteria(l, r, -20, -20, 0);
        Kit.wisteria(l, r, -20, 20, 0);
        Kit.cherry(l, r, -4, 18, 0);
        Kit.cherry(l, r, 20, 0, 0);
        for (int[] p : List.of(new int[]{-22, -6}, new int[]{-22, 6}, new int[]{2, -4}, new int[]{2, 4}))
            Kit.stoneLantern(l, p[0], p[1]);
        // two nurses: one in the bed hall, one by the path
        l.spawn(10, 1, -12, "nurse");
        l.spawn(2, 1, 0, "nurse");

        return l;
    }

    /** A butterfly-shaped flower bed centred on (cu, cv), rimmed in stone, with an
     *  edging row on the side facing the centre line. */
    static void butterfly(Layout l, RandomSource r, int cu, int cv, int side) {
        // With cu = -14 and cv = ±9, the edging row lands at v = ±4, three blocks beyond the path
        // edge at v = ±1.
        BlockState[] fl = {Blocks.f_50119_.m_49966_(), Blocks.f_50114_.m_49966_(),
            Blocks.f_50071_.m_49966_(), Blocks.f_50115_.m_49966_(),
            Blocks.f_50358_.m_49966_()};
        // The box spans 15 by 11 cells; cells outside both ellipses are skipped.
        for (int u = cu - 7; u <= cu + 7; u++) for (int v = cv - 5; v <= cv + 5; v++) {
            // two overlapping ellipses = fore and hind wings
            double l1 = Kit.sq((u - (cu - 3)) / 4.0) + Kit.sq((v - cv) / 4.5);
            double l2 = Kit.sq((u - (cu + 4)) / 3.0) + Kit.sq((v - cv) / 3.2);
            if (l1 > 1 && l2 > 1) continue;
            // A cell is rim only if it lies past 0.7 of the fore ellipse and past 0.6 of the hind
            // one.
            boolean rim = l1 > 0.7 && l2 > 0.6;
            // The ground is reset first; rim cells then overwrite it at the same height, while
            // flowers go on top at y 0.
            l.set(u, -1, v, Blocks.f_50440_.m_49966_());
            BlockState s = rim ? Blocks.f_50104_.m_49966_() : fl[r.m_188503_(fl.length)];
            if (rim) l.set(u, -1, v, Blocks.f_50516_.m_49966_());
            else l.set(u, 0, v, s);
        }
        // edging row on the side facing the path
        for (int u = cu - 6; u <= cu + 6; u++)
            l.set(u, -1, cv - side * 5, Blocks.f_50745_.m_49966_());
    }

    static void bed(Layout l, int u, int v, Direction head) {
        BlockState foot = Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, head)
            .m_61124_(BedBlock.f_49440_, BedPart.FOOT);
        BlockState top = Blocks.f_50066_.m_49966_().m_61124_(BedBlock.f_54117_, head)
            .m_61124_(BedBlock.f_49440_, BedPart.HEAD);
        // The head sits at (u, v) and the foot one step against the facing, so NORTH puts the foot
        // at v + 1.
        int dv = head == Direction.NORTH ? -1 : 1;
        l.set(u, 1, v - dv, foot); l.set(u, 1, v, top);
    }
}
