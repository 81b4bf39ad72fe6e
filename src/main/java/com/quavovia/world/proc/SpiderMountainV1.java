/*
 * Builds a spider-mountain Layout on the existing ground: a cleared clearing, a stone pile ringed
 * by webs, a spoked web between two posts, a ring of forest with web strands, an optional hut and
 * cave-spider spawns. There is no hill, so every height comes straight from ground through the
 * Frame. All randomness comes from one RandomSource seeded with the seed, so the order of calls
 * fixes the result. The hut test reuses SpiderMountain.hasRuiHouse, so its rule and config percent
 * are shared.
 */
package com.quavovia.world.proc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Первая версия горы пауков: поляна с грудой камней, паутина на раме,
 * лес вокруг и, для части сидов, хижина.
 */
final class SpiderMountainV1 {

    static final String KIND = "spider_mountain";
    static final int R = 28;        // радиус леса
    static final int CLEAR = 8;     // радиус поляны

    static final BlockState WEB = Blocks.f_50033_.m_49966_();
    static final BlockState LOG = Blocks.f_50004_.m_49966_();
    static final BlockState SPRUCE = Blocks.f_50000_.m_49966_();
    static final BlockState LEAVES = Blocks.f_50055_.m_49966_()
            .m_61124_(LeavesBlock.f_54419_, true);
    static final BlockState SPRUCE_LEAVES = Blocks.f_50051_.m_49966_()
            .m_61124_(LeavesBlock.f_54419_, true);
    static final BlockState COCOON = Blocks.f_50041_.m_49966_();

    public static Layout layout(Frame frame, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        RandomSource rnd = RandomSource.m_216335_(seed);
        IntBinaryOperator g = (u, v) ->
                ground.applyAsInt(frame.x(u, v), frame.z(u, v)) - frame.oy();

        // 1. поляна
        for (int u = -CLEAR; u <= CLEAR; u++) {
            for (int v = -CLEAR; v <= CLEAR; v++) {
                // Each cell within radius 8 is cleared 6 up from the ground, and its cell at y - 1
                // takes the first of two states when a draw of 3 is 0.
                if (u * u + v * v > CLEAR * CLEAR) continue;
                int y = g.applyAsInt(u, v);
                l.clearUp(u, y, v, 6);
                l.set(u, y - 1, v, rnd.m_188503_(3) == 0
                        ? Blocks.f_152544_.m_49966_() : Blocks.f_50546_.m_49966_());
            }
        }

        // 2. груда камней в центре, вокруг неё паутина
        int cy = g.applyAsInt(0, 0);
        for (int u = -2; u <= 2; u++) {
            for (int v = -2; v <= 2; v++) {
                // Drops the four corners of the 5x5 square (|u| + |v| = 4). The centre and its
                // four neighbours get 2 blocks and the other 16 cells get 1, each picked by a
                // boolean draw, all from cy with a 6-deep stone footing.
                if (Math.abs(u) + Math.abs(v) > 3) continue;
                int h = Math.abs(u) + Math.abs(v) <= 1 ? 2 : 1;
                for (int y = 0; y < h; y++) {
                    l.set(u, cy + y, v, rnd.m_188499_()
                            ? Blocks.f_50079_.m_49966_() : Blocks.f_50069_.m_49966_());
                }
                l.fillDown(u, cy - 1, v, Blocks.f_50069_.m_49966_(), 6);
            }
        }
        // Ten webs at distance 2.5 to 4.5, each at the ground height of its own cell.
        for (int i = 0; i < 10; i++) {
            double a = rnd.m_188500_() * Math.PI * 2;
            double d = 2.5 + rnd.m_188500_() * 2.0;
            int u = (int) Math.round(Math.cos(a) * d);
            int v = (int) Math.round(Math.sin(a) * d);
            l.setIfAir(u, g.applyAsInt(u, v), v, WEB);
        }

        // 3. паутина на раме из двух столбов
        int wy = g.applyAsInt(0, -8) + 6;
        // The web hangs in the plane v = -8, centred 6 above the ground there: 8 spokes of length
        // 6, then rings 2, 4 and 6 with ring·6 points; sin sets the height and cos sets u.
        for (int k = 0; k < 8; k++) {
            double a = 2 * Math.PI * k / 8;
            for (int d = 0; d <= 6; d++) {
                l.setIfAir((int) Math.round(Math.cos(a) * d),
                        wy + (int) Math.round(Math.sin(a) * d), -8, WEB);
            }
        }
        for (int ring = 2; ring <= 6; ring += 2) {
            for (int k = 0; k < ring * 6; k++) {
                double a = 2 * Math.PI * k / (ring * 6);
                l.setIfAir((int) Math.round(Math.cos(a) * ring),
                        wy + (int) Math.round(Math.sin(a) * ring), -8, WEB);
            }
        }
        // Posts at u = ±7 run from wy - 7 to wy + 7, one past the web radius of 6, and fillDown
        // extends them 10 down from wy - 8; no crossbar is set.
        for (int y = wy - 7; y <= wy + 7; y++) {
            l.set(-7, y, -8, LOG);
            l.set(7, y, -8, LOG);
        }
        l.fillDown(-7, wy - 8, -8, LOG, 10);
        l.fillDown(7, wy - 8, -8, LOG, 10);

        // 4. лес
        List<int[]> trees = new ArrayList<>();
        // At most 220 tries collect up to 34 trees in the ring of radius 10 to 28, each at least 4
        // from the others (squared distance 16).
        for (int tries = 0; tries < 220 && trees.size() < 34; tries++) {
            int u = rnd.m_188503_(R * 2 + 1) - R;
            int v = rnd.m_188503_(R * 2 + 1) - R;
            int d2 = u * u + v * v;
            if (d2 > R * R || d2 < (CLEAR + 2) * (CLEAR + 2)) continue;
            // Skips the strip v -9..-7, u -8..8, which covers the web plane between its posts.
            if (Math.abs(v + 8) < 2 && Math.abs(u) < 9) continue;
            boolean near = false;
            for (int[] t : trees) {
                if ((t[0] - u) * (t[0] - u) + (t[1] - v) * (t[1] - v) < 4 * 4) {
                    near = true;
                    break;
                }
            }
            if (!near) trees.add(new int[]{u, v});
        }
        for (int[] t : trees) tree(l, rnd, t[0], t[1], g.applyAsInt(t[0], t[1]));
        // As in SpiderMountain, consecutive accepted trees within 8 of each other (64 squared) get
        // a five-point strand 4 to 5 above the first tree's ground.
        for (int i = 0; i + 1 < trees.size(); i += 2) {
            int[] a = trees.get(i), b = trees.get(i + 1);
            if ((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) > 64) continue;
            int ya = g.applyAsInt(a[0], a[1]) + 4;
            for (int k = 1; k < 6; k++) {
                double f = k / 6.0;
                l.setIfAir((int) Math.round(a[0] + (b[0] - a[0]) * f), ya + (k % 2),
                        (int) Math.round(a[1] + (b[1] - a[1]) * f), WEB);
            }
        }

        // 5. хижина
        if (SpiderMountain.hasRuiHouse(seed)) {
            // (14, 10) is about 17 from the centre, inside the forest ring, and the hut is built
            // after the trees.
            hut(l, 14, 10, g.applyAsInt(14, 10));
        }

        // 6. пауки
        for (int i = 0; i < 4; i++) {
            // Four spawns at offsets drawn with bound 30 minus 15.
            int u = rnd.m_188503_(30) - 15, v = rnd.m_188503_(30) - 15;
            l.spawn(u, g.applyAsInt(u, v) + 1, v, "cave_spider");
        }
        return l;
    }

    /**
     * The same shape and draw order as SpiderMountain.tree, with y taken as the ground height: a
     * trunk sunk 4 deep, a flattened crown at y + h, five trunk webs and sometimes a cocoon pair.
     */
    static void tree(Layout l, RandomSource rnd, int u, int v, int y) {
        boolean dark = rnd.m_188503_(3) != 0;
        BlockState log = dark ? LOG : SPRUCE;
        BlockState needle = dark ? LEAVES : SPRUCE_LEAVES;
        int h = 9 + rnd.m_188503_(6);
        l.fillDown(u, y - 1, v, log, 4);
        for (int k = 0; k < h; k++) l.set(u, y + k, v, log);
        int c = y + h;
        for (int du = -3; du <= 3; du++) {
            for (int dv = -3; dv <= 3; dv++) {
                for (int dy = -2; dy <= 1; dy++) {
                    int dd = du * du + dv * dv + dy * dy * 2;
                    if (dd > 10 || rnd.m_188503_(4) == 0) continue;
                    l.setIfAir(u + du, c + dy, v + dv, needle);
                }
            }
        }
        // паутина у ствола
        for (int k = 0; k < 5; k++) {
            Direction dir = Direction.Plane.HORIZONTAL.m_235690_(rnd);
            // h is 9 plus a draw of 6, so the bound h - 2 is at least 7.
            l.setIfAir(u + dir.m_122429_(), y + 1 + rnd.m_188503_(h - 2),
                    v + dir.m_122431_(), WEB);
        }
        if (rnd.m_188503_(3) == 0) {
            Direction dir = Direction.Plane.HORIZONTAL.m_235690_(rnd);
            int cu = u + dir.m_122429_() * 2, cv = v + dir.m_122431_() * 2, cy = c - 4;
            l.setIfAir(cu, cy + 2, cv, WEB);
            l.setIfAir(cu, cy + 1, cv, COCOON);
            l.setIfAir(cu, cy, cv, COCOON);
        }
    }

    /**
     * The same 7x7 walls, door, windows and stepped roof as SpiderMountain.hut, with the
     * half-width fixed at 3.
     */
    static void hut(Layout l, int cu, int cv, int y) {
        for (int u = cu - 3; u <= cu + 3; u++) {
            for (int v = cv - 3; v <= cv + 3; v++) {
                l.clearUp(u, y, v, 7);
                l.set(u, y - 1, v, Blocks.f_50741_.m_49966_());
                l.fillDown(u, y - 2, v, Blocks.f_50652_.m_49966_(), 6);
                boolean wall = Math.abs(u - cu) == 3 || Math.abs(v - cv) == 3;
                boolean corner = Math.abs(u - cu) == 3 && Math.abs(v - cv) == 3;
                for (int k = 0; k < 4; k++) {
                    if (!wall) continue;
                    boolean door = v == cv - 3 && u == cu && k < 2;
                    boolean win = !corner && k == 1 && (u == cu + 3 || u == cu - 3) && v == cv;
                    l.set(u, y + k, v, door ? Blocks.f_50016_.m_49966_()
                            : corner ? SPRUCE
                            : win ? Blocks.f_50016_.m_49966_() : Blocks.f_50741_.m_49966_());
                }
            }
        }
        for (int k = 0; k <= 3; k++) {
            int s = 4 - k;
            for (int u = cu - s; u <= cu + s; u++) {
                for (int v = cv - s; v <= cv + s; v++) {
                    if (Math.abs(u - cu) == s || Math.abs(v - cv) == s || k >= 3) {
                        l.set(u, y + 4 + k, v, Blocks.f_50745_.m_49966_());
                    }
                }
            }
        }
        // The lantern hangs inside at y + 3, level with the top wall course and below the roof
        // layers from y + 4 to y + 7.
        l.set(cu, y + 3, cv, Blocks.f_50681_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, true));
        l.set(cu + 2, y, cv + 2, Blocks.f_50087_.m_49966_());
        l.set(cu - 2, y, cv + 2, Blocks.f_50033_.m_49966_());
    }

    private SpiderMountainV1() {
    }
}
