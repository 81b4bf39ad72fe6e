package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * 鼓屋敷 (drum mansion) procedural build: a walled compound with a front gate and flanking
 * lanterns, a raised hall with post-and-paper outer walls, sliding-screen partitions at
 * u, v = ±3, ceiling lanterns, and a stepped tiled roof rising to a peak over the centre.
 *
 * Local coordinates (see {@link Frame}). Center (u=0,v=0) = hall centre.
 */
final class DrumMansionV1 {

    /**
     * Later steps overwrite earlier ones, so the order matters: compound, gate, hall platform,
     * hall walls, partitions, lanterns, then roof.
     */
    private DrumMansionV1() {}

    static final String KIND = "drum_mansion";

    static final int WALL = 15;   // outer wall half-extent
    static final int H    = 10;
    static final int IN   = 8;    // hall wall half-extent

    static final BlockState AIR         = Blocks.f_50016_.m_49966_();
    static final BlockState POST        = Blocks.f_50004_.m_49966_();
    static final BlockState PAPER       = Blocks.f_50287_.m_49966_();
    static final BlockState FUSUMA      = Blocks.f_50742_.m_49966_();
    static final BlockState LINTEL      = Blocks.f_50745_.m_49966_();
    static final BlockState DECK        = Blocks.f_50741_.m_49966_();
    static final BlockState TATAMI      = Blocks.f_244477_.m_49966_();
    static final BlockState TATAMI_EDGE = Blocks.f_50745_.m_49966_();
    static final BlockState TILE        = Blocks.f_152559_.m_49966_();
    static final BlockState LANTERN     = Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);

    static BlockState stair(Direction d) {
        return Blocks.f_152560_.m_49966_()
                .m_61124_(StairBlock.f_56841_, d).m_61124_(StairBlock.f_56842_, Half.BOTTOM);
    }

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource r = RandomSource.m_216335_(seed);

        // ── Compound ground ---------------------------------------------------------
        for (int u = -WALL; u <= WALL; u++) for (int v = -WALL; v <= WALL; v++) {
            // The clear height H + 8 = 18 reaches above the roof peak at y = 11.
            l.clearUp(u, 0, v, H + 8);
            // The strip |u| <= 1 from the gate up to v = -11 gets its own floor as the path; from
            // v = -10 the hall platform overwrites it.
            BlockState floor = (Math.abs(u) <= 1 && v < -10) ? Blocks.f_49994_.m_49966_()
                    : Blocks.f_50440_.m_49966_();
            l.set(u, -1, v, floor);
            l.fillDown(u, -2, v, Blocks.f_50493_.m_49966_(), 20);
            // Outer wall with a coping course on top.
            if (Math.abs(u) == WALL || Math.abs(v) == WALL) {
                boolean gate = (v == -WALL) && Math.abs(u) <= 1;      // open gate (front side)
                for (int y = 0; y <= 2; y++)
                    l.set(u, y, v, gate ? AIR : (y == 2 ? Blocks.f_50403_.m_49966_()
                            : Blocks.f_220844_.m_49966_()));
            }
        }
        // Gate posts and lintel at the front wall.
        for (int u = -2; u <= 2; u += 4) {
            // Posts at u = ±2 replace the wall beside the three-wide gate and rise to y = 3, one
            // above the coping, to carry the tile lintel at y = 4.
            for (int y = 0; y <= 3; y++) l.set(u, y, -WALL, POST);
        }
        for (int u = -2; u <= 2; u++) l.set(u, 4, -WALL, TILE);
        for (int s : new int[]{-1, 1}) {                               // lanterns flanking the path
            l.set(s * 5, 0, -WALL + 3, Blocks.f_50609_.m_49966_());
            l.set(s * 5, 1, -WALL + 3, Blocks.f_50681_.m_49966_());
        }
        // Hall platform: plinth, floor (tatami inside, deck outside), cleared interior, edge posts, ceiling.
        for (int u = -10; u <= 10; u++) for (int v = -10; v <= 10; v++) {
            boolean inside = Math.abs(u) <= 8 && Math.abs(v) <= 8;
            l.fillDown(u, -1, v, Blocks.f_50652_.m_49966_(), 20);
            // Inside the hall every u or v divisible by 3 is a grid line of TATAMI_EDGE; the band
            // from 9 to 10 around it is DECK.
            l.set(u, 0, v, inside ? ((Math.floorMod(u, 3) == 0 || Math.floorMod(v, 3) == 0)
                    ? TATAMI_EDGE : TATAMI) : DECK);
            for (int y = 1; y <= 4; y++) l.set(u, y, v, AIR);
            if ((Math.abs(u) == 10 || Math.abs(v) == 10) && Math.floorMod(u + v, 4) == 0)
                l.set(u, 1, v, Blocks.f_50479_.m_49966_());
            l.set(u, 5, v, Blocks.f_50741_.m_49966_());
        }
        // Hall walls: posts at the corners and every 4 blocks, lintel on top, paper between; front door.
        for (int u = -8; u <= 8; u++) for (int v = -8; v <= 8; v++) {
            if (Math.abs(u) != 8 && Math.abs(v) != 8) continue;
            // Along each wall 8 is a multiple of 4, so posts fall at u or v = -8, -4, 0, 4, 8.
            boolean post = (Math.floorMod(u, 4) == 0 && Math.floorMod(v, 4) == 0) || (Math.abs(u) == 8 && Math.abs(v) == 8);
            // The door is three wide and three tall; at y = 4 the post at u = 0 stays above it.
            boolean door = v == -8 && Math.abs(u) <= 1;
            for (int y = 1; y <= 4; y++)
                l.set(u, y, v, door && y <= 3 ? AIR : (post ? POST : (y == 4 ? LINTEL : PAPER)));
        }

        // ── Hall partitions along u = ±3 and v = ±3, with doorways at 0 and ±6 ----------
        for (int line : new int[]{-3, 3}) {
            for (int k = -7; k <= 7; k++) {
                // Doorways at k = 0 and ±6 give one opening per room. k stops at ±7 so the
                // partitions end against the hall walls at ±8. Crossings at (±3, ±3) are written
                // twice with the same state.
                boolean doorU = Math.abs(k) <= 0 || Math.abs(k - 6) <= 0 || Math.abs(k + 6) <= 0;
                for (int y = 1; y <= 4; y++) {
                    BlockState s = (y == 4) ? LINTEL : FUSUMA;
                    if (!(doorU && y <= 3)) { l.set(line, y, k, s); l.set(k, y, line, s); }
                }
            }
        }
        // Ceiling lanterns; beside the outer ones, props on a coin flip.
        for (int a = -6; a <= 6; a += 6) for (int b = -6; b <= 6; b += 6) {
            l.set(a, 4, b, LANTERN);
            // The centre lantern is excluded before the draw, so only the eight outer positions
            // consume values from r. Reordering this test changes the props for a seed.
            if ((a != 0 || b != 0) && r.m_188499_()) {
                l.set(a + 1, 1, b + 1, Blocks.f_50065_.m_49966_());
                l.set(a - 1, 1, b - 1, Blocks.f_50618_.m_49966_());
            }
        }
        // Props in the four corners of the central room.
        for (int a = -1; a <= 1; a += 2) for (int b = -1; b <= 1; b += 2)
            l.set(a * 2, 1, b * 2, Blocks.f_50065_.m_49966_());

        // ── Roof: concentric rings stepping up to a peak ----------------------------------
        for (int k = 0; k <= 11; k++) {
            // Even k is a stair ring and odd k a flat tile ring at the same height. For example, k
            // = 0 gives s = 11, y = 6 (stairs); k = 1 gives s = 10, y = 6 (tiles); k = 11 gives s
            // = 0, y = 11 (the peak). Ring 11 overhangs the platform edge at 10, and y = 6 sits
            // just above the ceiling at y = 5.
            int s = 11 - k, y = 6 + k / 2;
            for (int u = -s; u <= s; u++) for (int v = -s; v <= s; v++) {
                boolean ring = Math.abs(u) == s || Math.abs(v) == s;
                // Only ring cells are placed; at s = 0 the single cell is the peak.
                if (!ring && s > 0) continue;
                BlockState t;
                if (k % 2 == 1 || s == 0) t = TILE;                    // flat rings / peak
                else if (Math.abs(u) == s && Math.abs(v) == s) t = TILE; // corners
                else if (u == -s) t = stair(Direction.EAST);
                else if (u ==  s) t = stair(Direction.WEST);
                else if (v == -s) t = stair(Direction.SOUTH);
                else              t = stair(Direction.NORTH);
                l.set(u, y, v, t);
            }
        }

        return l;
    }
}
