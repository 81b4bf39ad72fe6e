package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/** ══════ DRUM MANSION ══════
 *  A two-storey hall in a walled yard. Each storey is a square hall of partitions
 *  between posts, floored in a tatami grid, with lanterns hanging at the room centres;
 *  each storey is crowned by its own stepped roof. Pines and a pond fill the yard. */
public final class DrumMansion {
    public static final String KIND = "drum_mansion";

    static final int H = 16;        // lower storey half-width, porch included
    static final int IN = 13;       // its hall interior
    static final int WALL = 23;     // yard wall half-width
    static final int IN2 = 8;       // upper storey interior
    static final BlockState AIR = Blocks.f_50016_.m_49966_();
    static final BlockState POST = Blocks.f_50004_.m_49966_();
    static final BlockState PAPER = Blocks.f_50287_.m_49966_();
    static final BlockState FUSUMA = Blocks.f_50742_.m_49966_();
    static final BlockState LINTEL = Blocks.f_50745_.m_49966_();
    static final BlockState DECK = Blocks.f_50741_.m_49966_();
    static final BlockState TATAMI = Blocks.f_244477_.m_49966_();
    static final BlockState TATAMI_EDGE = Blocks.f_50745_.m_49966_();
    static final BlockState TILE = Blocks.f_152559_.m_49966_();
    static final BlockState LANTERN = Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);

    static BlockState stair(Direction d) {
        return Blocks.f_152560_.m_49966_()
            .m_61124_(StairBlock.f_56841_, d).m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource r = RandomSource.m_216335_(seed);
        // Holds the current ring size in both roof loops.
        int i;

        // ── Yard: entry path, ground cover, low surrounding wall with a gate ──
        for (int u = -WALL; u <= WALL; u++) for (int v = -WALL; v <= WALL; v++) {
            // The cleared height H + 8 is 24, above the upper roof peak at y 16.
            l.clearUp(u, 0, v, H + 8);
            // A three-wide strip from v = -17 to the gate takes the path block; elsewhere one cell
            // in six differs.
            l.set(u, -1, v, Math.abs(u) <= 1 && v < -16
                ? Blocks.f_49994_.m_49966_()
                : (r.m_188503_(6) == 0 ? Blocks.f_152544_ : Blocks.f_50440_).m_49966_());
            l.fillDown(u, -2, v, Blocks.f_50493_.m_49966_(), H + 4);
            // The wall is three high; the gate gap of |u| ≤ 1 matches the path width.
            if (Math.abs(u) == WALL || Math.abs(v) == WALL) {
                boolean gate = v == -WALL && Math.abs(u) <= 1;
                for (int y = 0; y <= 2; y++) l.set(u, y, v,
                    gate ? AIR : (y == 2 ? Blocks.f_50403_ : Blocks.f_220844_).m_49966_());
            }
        }
        // gate posts and roof over the entrance
        for (int u : new int[]{-2, 2}) for (int y = 0; y <= 4; y++)
            l.set(u, y, -WALL, POST);
        // The roof spans u = -3 to 3, one beyond each post at u = ±2, and rests on the post tops
        // at y 4.
        for (int u = -3; u <= 3; u++) l.set(u, 5, -WALL, TILE);
        // Hangs between the posts, under the gate roof.
        l.set(0, 4, -WALL, LANTERN);
        // lanterns flanking the entry
        for (int s : new int[]{-1, 1}) {
            // At u = ±5, four blocks in from the gate.
            l.set(s * 5, 0, -WALL + 4, Blocks.f_50609_.m_49966_());
            l.set(s * 5, 1, -WALL + 4, Blocks.f_50681_.m_49966_());
        }
        // pines in the four corners
        for (int[] c : new int[][]{{-20, -20}, {20, -20}, {-20, 20}, {20, 20}}) Kit.pine(l, r, c[0], c[1], 0);
        Kit.pond(l, r, 19, -6, 2, 3, true);

        // ── Lower storey: open hall, railed porch ─────────────────────
        for (int u = -H; u <= H; u++) for (int v = -H; v <= H; v++) {
            // This runs after the yard loop, so it overwrites the yard within |u| and |v| ≤ 16.
            boolean inside = Math.abs(u) <= IN && Math.abs(v) <= IN;
            l.fillDown(u, -1, v, Blocks.f_50652_.m_49966_(), H + 4);
            // floorMod puts edge rows at every multiple of 3, negatives included, leaving 2 by 2
            // mats between them.
            l.set(u, 0, v, inside
                ? (Math.floorMod(u, 3) != 0 && Math.floorMod(v, 3) != 0 ? TATAMI : TATAMI_EDGE)
                : DECK);
            for (int y = 1; y <= 4; y++) l.set(u, y, v, AIR);           // the open hall
            if ((Math.abs(u) == H || Math.abs(v) == H) && Math.floorMod(u + v, 4) == 0)
                l.set(u, 1, v, Blocks.f_50479_.m_49966_());   // porch rail
            // The upper storey loop later replaces the centre of this ceiling with its floor.
            l.set(u, 5, v, Blocks.f_50741_.m_49966_());     // ceiling
        }
        // the hall's walls and partitions
        walls(l, IN, 1, true);
        // Doorways sit at the same values as the lantern grid, so each opening lines up with a
        // lantern.
        rooms(l, new int[]{-8, -3, 3, 8}, IN, 1, new int[]{-11, -6, 0, 6, 11});
        for (int u : new int[]{-11, -6, 0, 6, 11}) for (int v : new int[]{-11, -6, 0, 6, 11}) {
            l.set(u, 4, v, LANTERN);
            // The centre room stays empty; the others get their pair two times in three.
            if ((u != 0 || v != 0) && r.m_188503_(3) > 0) {
                l.set(u + 1, 1, v + 1, Blocks.f_50065_.m_49966_());
                l.set(u - 1, 1, v - 1, Blocks.f_50618_.m_49966_());
            }
        }
        for (int u = -1; u <= 1; u += 2) for (int v = -1; v <= 1; v += 2)
            l.set(u * 2, 1, v * 2, Blocks.f_50065_.m_49966_());
        // column leading up to the upper storey
        for (int y = 1; y <= 5; y++) l.set(-7, y, -7, Blocks.f_50616_.m_49966_());
        // the lower roof: tile rings stepping inward as they rise
        for (int k = 0; k <= 3; k++) {
            // Rings 17, 16, 15 and 14; the first overhangs the porch edge at H = 16 by one.
            i = H + 1 - k;
            // k / 2 puts rings 17 and 16 at y 6 and rings 15 and 14 at y 7, where the tile fill
            // below covers 9 to 13.
            int y = 6 + k / 2;
            for (int u = -i; u <= i; u++) for (int v = -i; v <= i; v++) {
                if (Math.abs(u) != i && Math.abs(v) != i) continue;
                l.set(u, y, v, eave(u, v, i, k));
            }
        }
        // tile roof around the upper storey's footprint
        for (int u = -IN; u <= IN; u++) for (int v = -IN; v <= IN; v++)
            if (Math.abs(u) > IN2 || Math.abs(v) > IN2) l.set(u, 7, v, TILE);

        // ── Upper storey: the same hall one size in ────────────
        for (int u = -IN2; u <= IN2; u++) for (int v = -IN2; v <= IN2; v++) {
            // The same tatami grid as the lower floor, laid at y 5.
            l.set(u, 5, v, Math.floorMod(u, 3) != 0 && Math.floorMod(v, 3) != 0 ? TATAMI : TATAMI_EDGE);
            for (int y = 6; y <= 9; y++) l.set(u, y, v, AIR);
            l.set(u, 10, v, Blocks.f_50741_.m_49966_());    // ceiling slab
        }
        // The floor loop just set this cell to tatami, so the column top is put back after it.
        l.set(-7, 5, -7, Blocks.f_50616_.m_49966_());
        walls(l, IN2, 6, false);
        // Doorways at -6, 0 and 6 match the lanterns below.
        rooms(l, new int[]{-3, 3}, IN2, 6, new int[]{-6, 0, 6});
        for (int u : new int[]{-6, 0, 6}) for (int v : new int[]{-6, 0, 6}) {
            l.set(u, 9, v, LANTERN);
            if (r.m_188499_()) l.set(u, 6, v + 1, Blocks.f_50065_.m_49966_());
        }
        // upper roof: rings narrowing to a single peak block
        for (int k = 0; k <= 10; k++) {
            // i runs from 8 down to -2, so the ring size i + 2 goes from 10, two past IN2, down to
            // 0.
            i = IN2 - k;
            // The last layer, k = 10, lands at y 16.
            int y = 11 + k / 2;
            for (int u = -(i + 2); u <= i + 2; u++) for (int v = -(i + 2); v <= i + 2; v++) {
                boolean ring = Math.abs(u) == i + 2 || Math.abs(v) == i + 2;
                if (!ring && i + 2 > 0) continue;
                // At size 0 the loop covers only (0, 0), which becomes the tile peak.
                l.set(u, y, v, i + 2 == 0 ? TILE : eave(u, v, i + 2, k));
            }
        }
        return l;
    }

    /** Roof ring block: tiles on odd layers and at corners, otherwise stairs facing inward. */
    static BlockState eave(int u, int v, int i, int k) {
        // Since k / 2 sets the height, each level pairs an outer stair ring on even k with an
        // inner tile ring on odd k.
        if (k % 2 == 1) return TILE;
        if (Math.abs(u) == i && Math.abs(v) == i) return TILE;
        // Stairs face the ring centre: the west side faces east, and so on.
        if (u == -i) return stair(Direction.EAST);
        if (u == i) return stair(Direction.WEST);
        if (v == -i) return stair(Direction.SOUTH);
        return stair(Direction.NORTH);
    }

    /** Perimeter walls: posts every four blocks and at the corners, a lintel course on top,
     *  a door in the north side of a front wall, windows in the other walls. */
    static void walls(Layout l, int in, int y0, boolean front) {
        for (int u = -in; u <= in; u++) for (int v = -in; v <= in; v++) {
            if (Math.abs(u) != in && Math.abs(v) != in) continue;
            // Corners are posts even where their coordinates are not multiples of 4.
            boolean post = Math.floorMod(u, 4) == 0 && Math.floorMod(v, 4) == 0
                || (Math.abs(u) == in && Math.abs(v) == in);
            // The doorway on v = -in is three wide and three high, under the lintel.
            boolean door = front && v == -in && Math.abs(u) <= 1;
            for (int y = 0; y <= 3; y++) {
                // Windows appear only on walls without a door, in the second row, at every third
                // diagonal step.
                boolean paper = !front && y == 1 && !post && Math.floorMod(u + v, 3) == 0;
                l.set(u, y0 + y, v, door && y <= 2 ? AIR
                    : post ? POST
                    : y == 3 ? LINTEL
                    : paper ? Blocks.f_50217_.m_49966_()
                    : PAPER);
            }
        }
    }

    /** Fusuma partitions along the given lines, both ways; doorways at the listed
     *  cross-positions. */
    static void rooms(Layout l, int[] lines, int in, int y0, int[] doorsAt) {
        // Each line draws two crossing partitions over k = -in + 1 to in - 1, stopping one short
        // of the outer wall line.
        for (int line : lines)
            for (int k = -in + 1; k <= in - 1; k++) {
                boolean door = false;
                for (int dk : doorsAt) if (k == dk) door = true;
                for (int y = 0; y <= 3; y++) {
                    BlockState s = y == 3 ? LINTEL : FUSUMA;
                    // Doorways open the lower three rows but keep the lintel.
                    if (door && y <= 2) continue;
                    l.set(line, y0 + y, k, s);      // partition running u=const
                    l.set(k, y0 + y, line, s);      // and v=const
                }
            }
    }

    private DrumMansion() {}
}
