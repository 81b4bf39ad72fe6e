/*
 * Builds the headquarters as a Layout of blocks in frame-relative coordinates, using a random
 * source seeded from seed so the same seed gives the same moss, pond, tree and house details. The
 * terrain is shaped first. Then come the wall, and the gate and approach from the west wall line
 * at x = -27. Next are the main house with its opened front, veranda and tatami hall, followed by
 * the gardens and side houses, and finally a spawn marker for the master. Several steps set cells
 * that an earlier step already set, such as the house front and the eave row, so the order of
 * steps matters for those cells.
 */
package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 鬼殺隊の本部(産屋敷邸) — 生成済みの地形に {@link Layout} として重ねる。
 */
public final class UbuyashikiMansion {
    public static final String KIND = "ubuyashiki_mansion";

    /** 地形を整える範囲の半径。 */
    static final int HALF = 36;
    /**
     * Passed to Kit.terrain with HALF, and also the base for the veranda and hall: the veranda
     * spans x = 4..7, its eave row sits at y = 5, and the tatami hall runs x = 9..21.
     */
    static final int CORE = 8;
    /** 塀の位置。 */
    static final int WALL = 27;

    /** 主の位置。 */
    public static final int[] MASTER = {6, 0};

    /**
     * gy is wrapped by Kit.local before Kit.terrain uses it. The random source is drawn in a fixed
     * sequence through the method, so adding, removing or moving a draw changes every later random
     * choice for the same seed.
     */
    public static Layout layout(Frame f, long seed, IntBinaryOperator gy) {
        Layout layout = new Layout();
        RandomSource rnd = RandomSource.m_216335_(seed);
        IntBinaryOperator localY = Kit.local(f, gy);

        Kit.terrain(layout, localY, HALF, HALF, CORE, Blocks.f_50440_.m_49966_(),
                Blocks.f_50493_.m_49966_());
        // 塀の内側に苔をまだらに散らす
        BlockState moss = Blocks.f_152544_.m_49966_();
        // Covers dx and dz from -26 to 26 inclusive, 53 by 53 cells, because the upper bound HALF
        // - 9 is exclusive. It works one layer below the surface, and each cell draws once and
        // gets moss only on a roll of 0 out of 5.
        for (int dx = -HALF + 10; dx < HALF - 9; dx++) {
            for (int dz = -HALF + 10; dz < HALF - 9; dz++) {
                if (rnd.m_188503_(5) == 0) layout.set(dx, -1, dz, moss);
            }
        }

        // ---- 塀 -------------------------------------------------------------
        Kit.wall(layout, -WALL, WALL, -WALL, WALL, 3, Blocks.f_50287_.m_49966_(),
                Blocks.f_152561_.m_49966_(), 2);
        // 塀の両辺に6マスおきの飾り
        for (int x = -WALL; x <= WALL; x += 6) {
            // x takes -27, -21, ..., 27, giving ten pieces on each of the z = -27 and z = 27 wall
            // lines; the x = ±27 sides get none.
            for (int z : new int[]{-WALL, WALL}) {
                layout.set(x, 0, z, Blocks.f_50222_.m_49966_());
            }
        }
        gate(layout, -WALL);
        // 表参道: 中央3列は3マスおきに踏み石、残りは砂利
        for (int x = -WALL; x <= -2; x++) {
            for (int z = -2; z <= 2; z++) {
                // floorMod keeps the three-cell rhythm across negative x: x = -27 and x = -24 give
                // stones in the middle three rows, while x = -26 gives gravel. Rows z = ±2 are
                // gravel at every x.
                boolean step = Math.abs(z) <= 1 && Math.floorMod(x, 3) == 0;
                layout.set(x, -1, z, step ? Blocks.f_50470_.m_49966_()
                        : Blocks.f_49994_.m_49966_());
            }
        }
        // 参道の両脇に8マス間隔で石灯籠
        for (int x = -WALL + 5; x <= -WALL + 21; x += 8) {
            // Lanterns stand at x = -22, -14 and -6, at z = ±4, just outside the five-wide path.
            Kit.stoneLantern(layout, x, -4);
            Kit.stoneLantern(layout, x, 4);
        }

        // ---- 母屋 -----------------------------------------------------------
        Kit.house(layout, rnd, Kit.MANSION, 8, -12, 15, 25, 1, Direction.WEST, false);

        // ---- 大玄関 ---------------------------------------------------------
        for (int z = -11; z <= 11; z++) {
            // Opens the house front at x = 8 for z = -11..11, keeping z = -8, -4, 0, 4 and 8 as
            // posts. It runs after Kit.house so the openings are made in what the house placed.
            if (Math.floorMod(z, 4) == 0) continue;   // 格子の柱だけ残す
            layout.set(8, 1, z, Kit.AIR);
            layout.set(8, 2, z, Kit.AIR);
            layout.set(8, 3, z, Blocks.f_50303_.m_49966_());
        }

        // ---- 縁側 -----------------------------------------------------------
        for (int x = CORE - 4; x <= CORE - 1; x++) {
            for (int z = -13; z <= 13; z++) {
                layout.set(x, 0, z, Blocks.f_50399_.m_49966_());
                layout.fillDown(x, -1, z, Blocks.f_50741_.m_49966_(), 6);
            }
        }
        for (int z = -13; z <= 13; z += 4) {
            // Posts at x = 4, every four cells from z = -13 to 11, rising over y = 1..4 to just
            // under the eave row at y = 5.
            for (int y = 1; y <= 4; y++) layout.set(CORE - 4, y, z, Blocks.f_50005_.m_49966_());
        }
        // 軒
        for (int z = -13; z <= 13; z++) {
            layout.set(CORE - 4, CORE - 3, z, Blocks.f_50741_.m_49966_());
            layout.set(CORE - 5, CORE - 3, z, Kit.stair(Blocks.f_152560_, Direction.EAST, false));
        }
        for (int x = CORE - 4; x <= CORE - 1; x++) {
            // This row includes x = 4 at y = 5, the same cells the loop above set, so this later
            // call is the one given last there.
            for (int z = -13; z <= 13; z++) layout.set(x, CORE - 3, z, Blocks.f_152561_.m_49966_());
        }
        for (int z = -12; z <= 12; z += 6) layout.set(CORE - 3, CORE - 4, z, Kit.LANTERN_HANG);
        // 主の座
        layout.set(MASTER[0], 0, MASTER[1], Blocks.f_50399_.m_49966_());
        // The seat at (6, 0, 0) lies on the veranda strip. The two items sit two cells to either
        // side on z at y = 1, and the spawn at the end uses the same MASTER point one block up.
        layout.set(MASTER[0], 1, MASTER[1] - 2, Blocks.f_50217_.m_49966_());
        layout.set(MASTER[0] + 1, 1, MASTER[1] + 2, Blocks.f_50276_.m_49966_());

        // ---- 座敷 -----------------------------------------------------------
        for (int x = CORE + 1; x <= CORE + 13; x++) {
            for (int z = -11; z <= 11; z++) {
                // Grid lines fall where x - 9 or z is a multiple of 4 (x = 9, 13, 17, 21 and z =
                // -8, -4, 0, 4, 8). For example, (10, 1) gets the first block, while (13, 1) and
                // (10, 4) get the second.
                layout.set(x, 0, z, Math.floorMod(x - CORE - 1, 4) != 0 && Math.floorMod(z, 4) != 0
                        ? Blocks.f_244477_.m_49966_()
                        : Blocks.f_50745_.m_49966_());
            }
        }
        // Seven pieces on the back wall at x = 21 and y = 2, for z from -9 to 9 every three.
        for (int z = -9; z <= 9; z += 3) layout.set(CORE + 13, 2, z, Blocks.f_50366_.m_49966_());
        layout.set(20, 1, 0, Blocks.f_271197_.m_49966_());
        layout.set(20, 1, -6, Blocks.f_50078_.m_49966_());
        layout.set(20, 1, 6, Blocks.f_50078_.m_49966_());
        for (int x = 11; x <= 19; x += 4) layout.set(x, 1, 9, Blocks.f_50336_.m_49966_());
        layout.set(3, -1, 0, Blocks.f_50387_.m_49966_());
        layout.set(2, 0, 0, Blocks.f_50404_.m_49966_());

        // ---- 庭 -------------------------------------------------------------
        Kit.pond(layout, rnd, -12, 15, 6, 5, true);
        // Uses the pond's centre (-12, 15) and spans x = -19..-5 along z = 15, so it is laid after
        // the pond.
        bridge(layout, -12, 15);
        dryGarden(layout, rnd, -14, -16);
        // 塀沿いの藤と松
        for (int x = -CORE - 14; x <= 0; x += 6) {
            // x takes -22, -16, -10 and -4, planting four trees on each of z = -24 and z = 24.
            Kit.wisteria(layout, rnd, x, -24, 0);
            Kit.wisteria(layout, rnd, x, 24, 0);
        }
        Kit.wisteria(layout, rnd, -CORE + 5, 10, 0);
        Kit.wisteria(layout, rnd, -CORE + 5, -10, 0);
        Kit.pine(layout, rnd, 24, -22, 0);
        Kit.pine(layout, rnd, 24, 22, 0);

        // ---- 脇の屋敷 -------------------------------------------------------
        Kit.house(layout, rnd, Kit.MANSION, 13, -24, 8, 7, 1, Direction.SOUTH, false);
        Kit.house(layout, rnd, Kit.MANSION, 13, 17, 8, 7, 1, Direction.NORTH, false);
        // Builds a post at x = -6, z = -20 up to y = 3, capped at y = 4 by three cells spanning z
        // = -21..-19.
        for (int y = 0; y <= 3; y++) layout.set(-CORE + 2, y, -20, Blocks.f_50483_.m_49966_());
        layout.set(-CORE + 2, 4, -21, Blocks.f_50483_.m_49966_());
        layout.set(-CORE + 2, 4, -19, Blocks.f_50483_.m_49966_());
        layout.set(-CORE + 2, 4, -20, Blocks.f_50483_.m_49966_());

        // ---- 主(お館様) ----------------------------------------------------
        layout.spawn(MASTER[0], 1, MASTER[1], "ubuyashiki");
        return layout;
    }

    /**
     * Builds a two-thick gate at x and x + 1: posts at z = ±3, a beam at y = 5 across z = -4..4, a
     * roof from x - 1 to x + 2 over z = -5..5, a hanging lantern on the axis, and a threshold row
     * at x - 1. With x = -27 the threshold lands at x = -28, just west of the wall line.
     */
    static void gate(Layout ly, int x) {
        BlockState post = Blocks.f_50004_.m_49966_();
        for (int z : new int[]{-3, 3}) {
            for (int y = 0; y <= 4; y++) { ly.set(x, y, z, post); ly.set(x + 1, y, z, post); }
        }
        // 貫
        for (int z = -4; z <= 4; z++) {
            ly.set(x, 5, z, Blocks.f_50745_.m_49966_());
            ly.set(x + 1, 5, z, Blocks.f_50745_.m_49966_());
        }
        Kit.roof(ly, Kit.MANSION, x - 1, -5, x + 2, 5, 6);
        ly.set(x + 1, 4, 0, Kit.LANTERN_HANG);
        // 門前の敷き
        for (int z = -2; z <= 2; z++) ly.set(x - 1, -1, z, Blocks.f_50387_.m_49966_());
    }

    static void bridge(Layout ly, int cx, int cz) {
        for (int x = cx - 7; x <= cx + 7; x++) {
            int span = Math.abs(x - cx);
            // Deck height steps down from the centre: span 0..2 gives y = 1, span 3..5 gives y =
            // 0, and span 6..7 gives y = -1. So x = -12 sits at 1, x = -16 at 0 and x = -19 at -1,
            // and the side pieces and rails on z ± 1 follow the same deck.
            int deck = span <= 2 ? 1 : span <= 5 ? 0 : -1;   // 太鼓橋(湾曲の代わりに段階)
            ly.set(x, deck, cz, Blocks.f_50655_.m_49966_());
            ly.set(x, deck + 1, cz - 1, Blocks.f_50661_.m_49966_());
            ly.set(x, deck + 1, cz + 1, Blocks.f_50661_.m_49966_());
            ly.set(x, deck, cz - 1, Blocks.f_50657_.m_49966_());
            ly.set(x, deck, cz + 1, Blocks.f_50657_.m_49966_());
        }
    }

    static void dryGarden(Layout ly, RandomSource rnd, int cx, int cz) {
        for (int x = cx - 6; x <= cx + 6; x++) {
            for (int z = cz - 5; z <= cz + 5; z++) {
                // 砂紋=斜めに揺れる畝
                boolean ridge = Math.floorMod(x + (int) Math.round(Math.sin(z * 0.6) * 1.5), 2) == 0;
                ly.set(x, -1, z, ridge ? Blocks.f_49992_.m_49966_() : Blocks.f_50062_.m_49966_());
                ly.clearUp(x, 0, z, 3);
            }
        }
        // 庭石
        int[][] stones = {{cx - 3, cz - 2}, {cx + 2, cz + 2}, {cx + 4, cz - 3}};
        for (int[] s : stones) {
            ly.set(s[0], 0, s[1], Blocks.f_50079_.m_49966_());
            ly.set(s[0], 1, s[1], Blocks.f_50069_.m_49966_());
            ly.set(s[0] + 1, 0, s[1], Blocks.f_50334_.m_49966_());
        }
        // 区画の縁取り
        for (int x = cx - 7; x <= cx + 7; x++) {
            // The border runs x from cx - 7 to cx + 7, one cell wider than the sand on each side,
            // on the rows just beyond its z edges; the x ends get no border.
            ly.set(x, 0, cz - 6, Blocks.f_244641_.m_49966_());
            ly.set(x, 0, cz + 6, Blocks.f_244641_.m_49966_());
        }
    }

    private UbuyashikiMansion() {}
}
