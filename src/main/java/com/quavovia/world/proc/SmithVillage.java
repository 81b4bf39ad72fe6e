package com.quavovia.world.proc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/**
 * Procedural composite: the smith village — a walled compound crossed by two streets, with a
 * torii gate on the west street, stone lanterns, smithy and house lots, an open forge hall, a
 * fenced hot spring and cherry and bamboo groves.
 */
public final class SmithVillage {

    public static final String KIND = "smith_village";

    /**
     * Every block placed lies within 38 of the origin, the far end of the west street, so it stays
     * inside this half-extent. HALF and CORE are used only by Kit.terrain.
     */
    static final int HALF = 46;
    static final int CORE = 12;
    /** Half-width of the perimeter wall. */
    static final int FENCE = 33;

    /** Building lots in master coords: u0, v0, w, d, floors, door side, smithy. */
    record Lot(int u0, int v0, int w, int d, int floors, Direction door, boolean smith) {}

    /**
     * Each lot covers u0..u0+w-1 by v0..v0+d-1, and interior() furnishes the ring one block in.
     * All lots keep off the streets (|u| or |v| up to 2) and stay inside the wall at ±33.
     */
    static final List<Lot> LOTS = List.of(
            new Lot(-32, -12, 9, 8, 1, Direction.SOUTH, true),
            new Lot(-20, -13, 10, 9, 2, Direction.SOUTH, true),  // two-storey smithy
            new Lot(-14, -28, 8, 8, 1, Direction.EAST, false),
            new Lot(-30, -30, 8, 7, 1, Direction.SOUTH, false),
            new Lot(25, -13, 8, 8, 1, Direction.SOUTH, true),
            new Lot(-32, 5, 8, 6, 1, Direction.NORTH, true),
            new Lot(-18, 14, 6, 6, 1, Direction.WEST, false),
            new Lot(8, 5, 9, 8, 1, Direction.NORTH, true),
            new Lot(20, 5, 9, 8, 2, Direction.NORTH, true),
            new Lot(8, 18, 8, 8, 1, Direction.WEST, false),
            new Lot(8, -32, 8, 8, 1, Direction.SOUTH, false));

    /** Positions along both streets and at the four courtyard lanterns. */
    public static List<int[]> spots() {
        List<int[]> out = new ArrayList<>();
        // Stepping by 4 from -32 lands exactly on 0, so the |u| > 3 test drops only the basin
        // cell. That gives 16 spots on this street, 14 on the other and 34 in all with the
        // lanterns.
        for (int u = -32; u <= 32; u += 4) if (Math.abs(u) > 3) out.add(new int[]{u, 0});
        for (int v = -28; v <= 28; v += 4) if (Math.abs(v) > 3) out.add(new int[]{0, v});
        for (int a : new int[]{-6, 6}) for (int b : new int[]{-6, 6}) out.add(new int[]{a, b});
        return out;
    }

    /** Quest spots, dressed by {@link #questSpot} from layout version 2 on. */
    public static final int[][] QUEST_SPOTS = {{-10, -4}, {10, -4}, {-6, 12}};

    /** Builds the current layout version. */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        return layout(f, seed, ground, 2);
    }

    /** Builds the village; versions below 2 leave out the inn and the quest spots. */
    public static Layout layout(Frame f, long seed, IntBinaryOperator ground, int ver) {
        Layout l = new Layout();
        // All randomness comes from this one stream in call order, so a seed always gives the same
        // village. Adding, removing or reordering any draw, including those inside Kit calls given
        // r, changes every random choice after it.
        RandomSource r = RandomSource.m_216335_(seed);
        IntBinaryOperator g = Kit.local(f, ground);

        Kit.terrain(l, g, HALF, HALF, CORE, Blocks.f_50440_.m_49966_(),
                Blocks.f_50493_.m_49966_());

        // Two streets crossing at the origin; the west one runs out past the torii.
        for (int u = -38; u <= 32; u++)
            for (int v = -2; v <= 2; v++)
                l.set(u, -1, v, path(r, v));
        // This pass repaves the 5×5 crossing the first pass already covered, and each write takes
        // its own draw.
        for (int v = -32; v <= 32; v++)
            for (int u = -2; u <= 2; u++)
                l.set(u, -1, v, path(r, u));

        // Patterned square around the courtyard.
        for (int u = -7; u <= 7; u++)
            for (int v = -7; v <= 7; v++)
                l.set(u, -1, v, (Math.abs(u) + Math.abs(v)) % 4 == 0
                        ? Blocks.f_50387_.m_49966_()
                        : Blocks.f_50222_.m_49966_());

        // Rimmed basin at the origin.
        for (int u = -2; u <= 2; u++)
            for (int v = -2; v <= 2; v++) {
                // The outer ring of the 5×5 is the rim. The inner 3×3 gets the fill at y=-1 over a
                // floor at y=-2.
                boolean rim = Math.abs(u) == 2 || Math.abs(v) == 2;
                l.set(u, -1, v, rim ? Blocks.f_50222_.m_49966_()
                        : Blocks.f_49990_.m_49966_());
                l.set(u, -2, v, Blocks.f_50222_.m_49966_());
                if (rim) l.set(u, 0, v, Blocks.f_50411_.m_49966_());
            }
        // Overrides the floor cell under the basin's center.
        l.set(0, -2, 0, Blocks.f_50386_.m_49966_());

        // Stone lanterns around the courtyard and along both streets.
        for (int a : new int[]{-6, 6}) for (int b : new int[]{-6, 6}) Kit.stoneLantern(l, a, b);
        // Going from -30 in steps of 8 visits -30, -22, -14, -6, 2, 10, 18 and 26, and |u| > 9
        // keeps three on each side. v = ±3 sits just outside the 5-wide street.
        for (int u = -30; u <= 30; u += 8) if (Math.abs(u) > 9) {
            Kit.stoneLantern(l, u, -3); Kit.stoneLantern(l, u, 3);
        }
        for (int v = -30; v <= 30; v += 8) if (Math.abs(v) > 9) {
            Kit.stoneLantern(l, -3, v); Kit.stoneLantern(l, 3, v);
        }

        // Perimeter wall, raised every few blocks.
        for (int u = -FENCE; u <= FENCE; u++)
            for (int v = -FENCE; v <= FENCE; v++)
                if (Math.abs(u) == FENCE || Math.abs(v) == FENCE) {
                    // Leaves a 5-wide opening wherever the wall meets a street, matching the
                    // street half-width of 2.
                    if (Math.abs(v) <= 2 || Math.abs(u) <= 2) continue; // street gaps
                    l.set(u, 0, v, Blocks.f_50479_.m_49966_());
                    // Java's % keeps the sign, but a zero remainder is zero either way, so
                    // negative sums such as -6 raise their block too. All four corners (sums 0 and
                    // ±66) are raised.
                    if ((u + v) % 6 == 0) l.set(u, 1, v, Blocks.f_50479_.m_49966_());
                }

        // u = -35 is two blocks past the wall at -33 and still on the street, which runs to -38.
        torii(l, -35); // arch astride the west street outside the wall

        // Buildings along the streets.
        for (Lot lot : LOTS) {
            // The house goes first so that interior() and the furnace write over its cells. top is
            // passed on to the chimney.
            int top = Kit.house(l, r, Kit.SMITH, lot.u0(), lot.v0(), lot.w(), lot.d(),
                    lot.floors(), lot.door(), lot.floors() > 1);
            interior(l, r, lot);
            if (lot.smith()) {
                // The furnace lands on interior()'s column u1 and, for the south- and north-door
                // lots all smithies use, on its back row. It replaces the optional block
                // interior() may have put there. For example, lot (-32,-12, 9×8, SOUTH) gives
                // (-25, -11).
                int cu = lot.u0() + lot.w() - 2;
                int cv = lot.door() == Direction.SOUTH ? lot.v0() + 1 : lot.v0() + lot.d() - 2;
                l.set(cu, 1, cv, Blocks.f_50094_.m_49966_()
                        .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.WEST));
                Kit.chimney(l, cu, cv, 2, top);
            }
        }

        forge(l, r);
        hotSpring(l, r);

        // Cherry trees; from version 2 on the inn's plot stays clear.
        int[][] cherries = {
                {-24, -22}, {-6, -20}, {28, -24}, {30, 24}, {22, 22},
                {-26, 28}, {-8, 28}, {16, 30}, {31, -4}, {-30, -19}};
        // Drops trees with u ≥ 18 and v in 16..27, which covers the inn's plot (u 18..29, v
        // 17..26); that removes (30,24) and (22,22). A dropped tree takes no draws, so every
        // random choice after it shifts.
        for (int[] c : cherries)
            if (ver < 2 || c[0] < 18 || c[1] < 16 || c[1] > 27) Kit.cherry(l, r, c[0], c[1], 0);
        if (ver >= 2) {
            // The inn's house call takes draws, so the bamboo also differs between versions for
            // the same seed.
            inn(l, r);
            for (int[] q : QUEST_SPOTS) questSpot(l, q[0], q[1]);
        }
        int[][] bamboo = {{-31, 25}, {-30, 31}, {-12, 31},  {-31, -32}, {31, 31},
                {31, -31},  {20, -31},  {-20, -31}}; // the bamboo groves
        for (int[] b : bamboo) Kit.bamboo(l, r, b[0], b[1], 0);

        // (15,-12) is just south of the middle anvil at (15,-13) in the forge hall, which spans u
        // 8..22, v -20..-8.
        l.spawn(15, 1, -12, "smith"); // inside the forge hall
        return l;
    }

    /** Two-storey inn: furnished ground floor, beds upstairs, a lantern at the door. */
    static void inn(Layout l, RandomSource r) {
        // The plot covers u 18..29, v 17..26, with the door on the north.
        int u0 = 18, v0 = 17, w = 12, d = 10, top = Kit.house(l, r, Kit.SMITH, u0, v0, w, d, 2, Direction.NORTH, true);
        // Ground floor.
        for (int u = 20; u <= 26; u += 3) {
            // u = 20, 23, 26: each center block is flanked on both sides, filling u 19..27.
            l.set(u, 1, 21, Blocks.f_50217_.m_49966_());
            l.set(u - 1, 1, 21, Blocks.f_50350_.m_49966_());
            l.set(u + 1, 1, 21, Blocks.f_50350_.m_49966_());
        }
        for (int u = 21; u <= 25; u++) l.set(u, 1, 24, Blocks.f_50618_.m_49966_());
        l.set(27, 1, 25, Blocks.f_50619_.m_49966_()
                .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.NORTH));
        l.set(28, 1, 25, Blocks.f_50256_.m_49966_());
        Kit.chimney(l, 27, 25, 2, top);
        // Upstairs: a row of beds.
        for (int u = 20; u <= 27; u += 2) {
            // Four beds at u = 20, 22, 24 and 26, with the foot at v=24 and the head at v=25, so
            // the south facing runs from foot to head.
            l.set(u, 5, 24, Blocks.f_50028_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                    .m_61124_(BedBlock.f_49440_, BedPart.FOOT));
            l.set(u, 5, 25, Blocks.f_50028_.m_49966_()
                    .m_61124_(BedBlock.f_54117_, Direction.SOUTH)
                    .m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        }
        // v = 16 is one block north of the plot, outside the door wall.
        l.set(23, 3, 16, Kit.LANTERN_HANG);
        l.set(22, 2, 16, Blocks.f_50108_.m_49966_());
    }

    /** Paved 3×3 pad with a small frame beside it, on the side toward the north–south street. */
    static void questSpot(Layout l, int u, int v) {
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++)
                l.set(u + a, -1, v + b, Blocks.f_50387_.m_49966_());
        // The frame stands two blocks toward u = 0, just past the pad edge: (-10,-4) gets it at
        // u=-8 and (10,-4) at u=8. u = 0 would put it at -2.
        int bu = u + (u < 0 ? 2 : -2);
        for (int y = 0; y <= 1; y++) { // two posts
            l.set(bu, y, v - 1, Blocks.f_50479_.m_49966_());
            l.set(bu, y, v + 1, Blocks.f_50479_.m_49966_());
        }
        l.set(bu, 2, v - 1, Blocks.f_50741_.m_49966_());
        l.set(bu, 2, v, Blocks.f_50741_.m_49966_());
        l.set(bu, 2, v + 1, Blocks.f_50741_.m_49966_());
        l.set(bu, 1, v, Blocks.f_50041_.m_49966_());
        l.set(bu, 3, v, Blocks.f_50681_.m_49966_());
    }

    /** Street block: a random edge block on the outer rows, a random mix in the middle. */
    static BlockState path(RandomSource r, int across) {
        // across is the offset from the street's center line, -2..2, and only the outer rows are
        // edges. Each call takes exactly one draw: 1 in 3 gives the first edge block, and the
        // middle splits 5/3/2 out of 10.
        if (Math.abs(across) == 2) return r.m_188503_(3) == 0
                ? Blocks.f_50546_.m_49966_()
                : Blocks.f_152481_.m_49966_();
        int k = r.m_188503_(10);
        return k < 5 ? Blocks.f_50652_.m_49966_()
                : k < 8 ? Blocks.f_50222_.m_49966_()
                : Blocks.f_50079_.m_49966_();
    }

    /** Torii spanning the street at {@code u} — two pillars, a crossbeam and a top beam. */
    static void torii(Layout l, int u) {
        BlockState red = Blocks.f_50301_.m_49966_();
        BlockState black = Blocks.f_50730_.m_49966_();
        // Pillars at v = ±3 just clear the 5-wide street.
        for (int s : new int[]{-3, 3}) {
            l.set(u, 0, s, Blocks.f_50222_.m_49966_());
            for (int y = 1; y <= 6; y++) l.set(u, y, s, red);
        }
        for (int v = -4; v <= 4; v++) { // crossbeam
            l.set(u, 5, v, red);
            l.set(u, 7, v, black); // top beam
        }
        // Visits only -5 and 5, capping the top beam one block past its ±4 span.
        for (int v = -5; v <= 5; v += 10) l.set(u, 7, v, Blocks.f_50733_.m_49966_());
        // Fills y=6 between the crossbeam at 5 and the top beam at 7.
        l.set(u, 6, 0, red); // center post
        l.set(u, 4, -1, Kit.LANTERN_HANG);
        l.set(u, 4, 1, Kit.LANTERN_HANG);
    }

    /** Furnishes a lot; smithies get an anvil and work blocks, other lots storage. */
    static void interior(Layout l, RandomSource r, Lot lot) {
        // Inner span, one block in from each wall; e.g. lot (-32,-12, 9×8) gives u -31..-25, v
        // -11..-6.
        int u0 = lot.u0() + 1, u1 = lot.u0() + lot.w() - 2;
        int v0 = lot.v0() + 1, v1 = lot.v0() + lot.d() - 2;
        boolean doorSouth = lot.door() == Direction.SOUTH;
        boolean doorNorth = lot.door() == Direction.NORTH;
        // The back row faces away from the door. East- and west-door lots use the north row.
        int backV = doorSouth ? v0 : v1;
        if (lot.door() == Direction.EAST || lot.door() == Direction.WEST) backV = v0;
        // Row along the back wall.
        for (int u = u0 + 1; u <= Math.min(u1, u0 + 3); u++)
            l.set(u, 1, backV, Blocks.f_50336_.m_49966_());
        // The back row takes up to three blocks from u0+1, fewer when u1 is nearer. Multi-floor
        // lots whose back row is v0 get this block one row further in.
        l.set(u0, 1, lot.floors() > 1 && backV == v0 ? v0 + 1 : backV,
                Blocks.f_50618_.m_49966_());
        // doorNorth ? v0 : v1 is the front row for north- and south-door lots, and the row
        // opposite the back for east- and west-door ones.
        l.set(u1, 1, doorNorth ? v0 : v1, Blocks.f_50087_.m_49966_());
        if (lot.smith()) {
            l.set(u0, 1, doorNorth ? v0 : v1, Blocks.f_50322_.m_49966_()
                    .m_61124_(AnvilBlock.f_48764_, Direction.NORTH));
            l.set(u0 + 1, 1, doorNorth ? v0 : v1, Blocks.f_50625_.m_49966_());
            // Only smithies take a draw here, so changing a lot's smith flag shifts the random
            // choices of every later lot.
            if (r.m_188499_()) l.set(u1, 1, backV, Blocks.f_50623_.m_49966_());
        } else {
            l.set(u1, 1, backV, Blocks.f_50276_.m_49966_());
            l.set(u0 + 1, 1, doorNorth ? v0 : v1, Blocks.f_50091_.m_49966_());
        }
        // Integer division truncates toward zero: u -31..-25 gives -28, and v -11..-6 gives -8.
        l.set((u0 + u1) / 2, 1, (v0 + v1) / 2, Blocks.f_50217_.m_49966_());
    }

    /** The open forge hall: two hearths with chimneys and blast furnaces, a row of anvils. */
    static void forge(Layout l, RandomSource r) {
        int u0 = 8, v0 = -20, w = 15, d = 13;
        int top = Kit.house(l, r, Kit.FORGE, u0, v0, w, d, 1, Direction.SOUTH, false);
        // The hall spans u 8..22, v -20..-8, and u1 and v1 are its wall lines.
        int u1 = u0 + w - 1, v1 = v0 + d - 1;
        // Open the south face, leaving every third column standing.
        for (int u = u0 + 1; u < u1; u++) if ((u - u0) % 3 != 0)
            for (int y = 1; y <= 2; y++) l.set(u, y, v1, Kit.AIR);
        // The opening leaves u = 11, 14, 17 and 20 standing. This row runs one block outside it,
        // at v = -7.
        for (int u = u0 + 1; u < u1; u++) l.set(u, 0, v1 + 1, Blocks.f_50411_.m_49966_());
        // Two hearths against the back wall, chimneys up through the roof.
        for (int cu : new int[]{u0 + 3, u0 + 11}) {
            // Hearths at u 11 and 19, two rows in from the back wall, each flanked by south-facing
            // furnaces at v = -19.
            l.set(cu, 1, v0 + 2, Blocks.f_152477_.m_49966_());
            Kit.chimney(l, cu, v0 + 2, 2, top);
            l.set(cu - 1, 1, v0 + 1, Blocks.f_50620_.m_49966_()
                    .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.SOUTH));
            l.set(cu + 1, 1, v0 + 1, Blocks.f_50620_.m_49966_()
                    .m_61124_(AbstractFurnaceBlock.f_48683_, Direction.SOUTH));
        }
        // Anvil row across the floor.
        for (int au : new int[]{u0 + 4, u0 + 7, u0 + 10})
            l.set(au, 1, v0 + 7, Blocks.f_50322_.m_49966_().m_61124_(AnvilBlock.f_48764_, Direction.EAST));
        l.set(u0 + 7, 1, v0 + 2, Blocks.f_50623_.m_49966_());
        l.set(u0 + 1, 1, v0 + 10, Blocks.f_50625_.m_49966_());
        l.set(u0 + 13, 1, v0 + 10, Blocks.f_50625_.m_49966_());
        l.set(u0 + 1, 1, v0 + 5, Blocks.f_50618_.m_49966_());
        l.set(u0 + 13, 1, v0 + 5, Blocks.f_50618_.m_49966_());
        l.set(u0 + 1, 1, v0 + 4, Blocks.f_152476_.m_49966_());
        l.set(u0 + 13, 1, v0 + 4, Blocks.f_152476_.m_49966_());
        // Along the back wall.
        for (int u = u0 + 5; u <= u0 + 9; u += 2)
            l.set(u, 1, v0 + 1, Blocks.f_50087_.m_49966_());
        for (int u = u0 + 2; u <= u0 + 12; u += 2)
            l.set(u, 2, v0 + 1, Blocks.f_50183_.m_49966_());
    }

    /**
     * Hot spring: a fenced pool with a stone rim, a gate on the east side and a stone lantern
     * beside it.
     */
    static void hotSpring(Layout l, RandomSource r) {
        // The pool with its rim spans u -31..-20, v 12..21, and the fence ring is one block
        // outside at u -32..-19, v 11..22.
        int u0 = -31, u1 = -20, v0 = 12, v1 = 21;
        for (int u = u0 - 1; u <= u1 + 1; u++)
            for (int v = v0 - 1; v <= v1 + 1; v++) {
                boolean fence = u == u0 - 1 || u == u1 + 1 || v == v0 - 1 || v == v1 + 1;
                boolean rim = !fence && (u == u0 || u == u1 || v == v0 || v == v1);
                if (fence) {
                    // v = 16 and 17 on the east fence both stay open above ground. The gate later
                    // fills only v = 16.
                    boolean gap = u == u1 + 1 && (v == 16 || v == 17);
                    l.set(u, -1, v, Blocks.f_50223_.m_49966_());
                    if (!gap) { l.set(u, 0, v, Blocks.f_244641_.m_49966_());
                        l.set(u, 1, v, Blocks.f_244641_.m_49966_()); }
                } else if (rim) {
                    // Each rim cell takes two draws: one for the block choice, then one for a
                    // 1-in-4 top block. Fence and pool cells take none.
                    l.set(u, -1, v, r.m_188499_() ? Blocks.f_50079_.m_49966_()
                            : Blocks.f_50069_.m_49966_());
                    if (r.m_188503_(4) == 0) l.set(u, 0, v, Blocks.f_50647_.m_49966_());
                } else {
                    l.set(u, -1, v, Blocks.f_49990_.m_49966_());
                    l.set(u, -2, v, Blocks.f_49990_.m_49966_());
                    l.set(u, -3, v, Blocks.f_50470_.m_49966_()); // pool floor
                }
            }
        // Pool-floor accents, corner pieces, a lantern and the gate.
        l.set(-26, -3, 16, Blocks.f_50450_.m_49966_());
        l.set(-24, -3, 18, Blocks.f_50450_.m_49966_());
        // Overwrites whatever the rim pass put at these two corners.
        l.set(u0, 0, v0, Blocks.f_50079_.m_49966_());
        l.set(u0, 1, v0, Blocks.f_50275_.m_49966_());
        l.set(u1, 0, v1, Blocks.f_50652_.m_49966_());
        // Lands at (-18, 12), outside the east fence.
        Kit.stoneLantern(l, u1 + 2, v0);
        l.set(u1 + 1, 0, 16, Blocks.f_50474_.m_49966_()
                .m_61124_(FenceGateBlock.f_54117_, Direction.EAST)
                .m_61124_(FenceGateBlock.f_53341_, true));
    }

    private SmithVillage() {}
}
