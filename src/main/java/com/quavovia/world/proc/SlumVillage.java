package com.quavovia.world.proc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The slum village layout: muddy paths, rows of shabby huts, a cellar, gate
 * frames, a well, scattered rubble and carts, lantern posts and a strip along
 * the east edge.
 */
public final class SlumVillage {
    private SlumVillage() {}

    public static final String KIND = "slum_village";

    static final int HALF = 36, CORE = 8;

    /** A spot inside the cellar, as {u, y, v}. */
    public static final int[] YORIICHI = { -23, -6, -18 };

    public static Layout layout(Frame frame, long seed, IntBinaryOperator ground) {
        Layout lay = new Layout();
        // Same seed, same layout. Every rnd call shifts all later ones, so adding, removing or
        // reordering a draw changes everything after it.
        RandomSource rnd = RandomSource.m_216335_(seed);
        IntBinaryOperator h = Kit.local(frame, ground);
        // Terrain comes first; every later set overwrites it.
        Kit.terrain(lay, h, HALF, HALF, CORE, Blocks.f_50440_.m_49966_(),
            Blocks.f_50493_.m_49966_());

        // Paths of mixed mud: the main street and two cross streets.
        for (int u = -28; u <= 28; u++)
            for (int v = -2; v <= 2; v++) lay.set(u, -1, v, mud(rnd));
        // Two cross streets, three wide, centred on u = -12 and u = 12.
        for (int uu : new int[] { -12, 12 })
            for (int v = -26; v <= 26; v++)
                for (int u = uu - 1; u <= uu + 1; u++) lay.set(u, -1, v, mud(rnd));

        // Small huts in four rows, kept clear of the cross streets, each
        // slightly shrunk at random and made shabby.
        List<int[]> lots = new ArrayList<>();
        // The candidate starts are -27, -20, -13, -6, 1, 8 and 15. The filter drops -13, 8 and 15,
        // which start within 4 of a cross street, leaving 4 columns × 4 rows = 16 huts.
        for (int u = -27; u <= 21; u += 7)
            if (Math.abs(u + 12) > 4 && Math.abs(u - 12) > 4) {
                lots.add(new int[]{ u, -10, 6, 6, 0 }); // faces south
                lots.add(new int[]{ u, 5, 6, 6, 1 });   // faces north
                lots.add(new int[]{ u, -20, 6, 6, 0 });
                lots.add(new int[]{ u, 15, 6, 6, 1 });
            }
        for (int[] hut : lots) {
            // Each hut comes out 5 or 6 wide and deep.
            int dW = hut[2] - rnd.m_188503_(2), dD = hut[3] - rnd.m_188503_(2);
            Kit.house(lay, rnd, Kit.SHACK, hut[0], hut[1], dW, dD, 1, hut[4] == 0
                ? Direction.SOUTH : Direction.NORTH, false);
            shabby(lay, rnd, hut[0], hut[1], dW, dD);
        }

        // The cellar footprint, u -27..-22 and v -20..-15, lies under the hut lot at (-27, -20).
        // It is set after the huts so its shaft and cover overwrite that hut's blocks.
        cellar(lay);
        // Gate frames across the main street, with random hangings.
        for (int u = -24; u <= 24; u += 8) {
            for (int v = -4; v <= 4; v++) lay.set(u, 4, v, Blocks.f_50267_.m_49966_());
            // Hangings may go at v -3, -1, 1 and 3, each with a one-in-two chance.
            for (int v = -3; v <= 3; v += 2)
                if (rnd.m_188499_()) lay.set(u, 3, v, rnd.m_188499_()
                    ? Blocks.f_50041_.m_49966_()
                    : Blocks.f_50102_.m_49966_());
            for (int y = 0; y <= 4; y++) {
                lay.set(u, y, -4, Blocks.f_50132_.m_49966_());
                lay.set(u, y, 4, Blocks.f_50132_.m_49966_());
            }
        }

        // The well in the square.
        for (int du = -1; du <= 1; du++)
            for (int dv = -1; dv <= 1; dv++)
                if (du == 0 && dv == 0) { lay.set(0, -1, 0, Blocks.f_49990_.m_49966_());
                    lay.set(0, -2, 0, Blocks.f_49990_.m_49966_()); }
                else lay.set(du, 0, dv, Blocks.f_50652_.m_49966_());
        lay.set(1, 1, 1, Blocks.f_50479_.m_49966_());
        lay.set(-1, 1, -1, Blocks.f_50479_.m_49966_());

        // Rubble along the main street, only where there is air.
        for (int i = 0; i < 26; i++) {
            // u runs -26..26 and v is ±3 or ±4, just beside the street. setIfAir keeps rubble from
            // replacing gate posts or hut blocks.
            int u = -26 + rnd.m_188503_(53), v = (rnd.m_188499_() ? 1 : -1) * (3 + rnd.m_188503_(2));
            BlockState s = switch (rnd.m_188503_(5)) {
                case 0 -> Blocks.f_50618_.m_49966_();
                case 1 -> Blocks.f_50715_.m_49966_();
                case 2 -> Blocks.f_50546_.m_49966_();
                case 3 -> Blocks.f_50398_.m_49966_();
                default -> Blocks.f_50335_.m_49966_();
            };
            lay.setIfAir(u, 0, v, s);
        }
        cart(lay, -6, 3);
        cart(lay, 18, -3);

        // Lantern posts.
        for (int u = -18; u <= 18; u += 12) {
            for (int y = 0; y <= 2; y++) lay.set(u, y, 3, Blocks.f_50132_.m_49966_());
            lay.set(u, 3, 3, Kit.LANTERN);
        }

        // A strip along the east edge, cleared above, crossed by the main street.
        for (int u = 27; u <= 30; u++) {
            for (int v = -30; v <= 30; v++) {
                lay.set(u, -1, v, Blocks.f_49990_.m_49966_());
                lay.set(u, -2, v, Blocks.f_220864_.m_49966_());
                lay.clearUp(u, 0, v, 3);
            }
        }
        // Set after clearUp so it survives. It overhangs the strip by one on each side, and each
        // block has a 4-in-5 chance, leaving gaps.
        for (int u = 26; u <= 31; u++)
            for (int v = -1; v <= 1; v++)
                if (rnd.m_188503_(5) > 0) lay.set(u, 0, v, Blocks.f_50399_.m_49966_());
        return lay;
    }

    /** The cellar: a walled box under the ground, a shaft down to it, candles,
     *  a hanging lantern and a few furnishings. */
    static void cellar(Layout lay) {
        BlockState wood = Blocks.f_50222_.m_49966_();
        // Shell: walls and floor around an air-filled room.
        for (int u = -27; u <= -22; u++) for (int v = -20; v <= -15; v++)
            for (int y = -7; y <= -2; y++) {
                // The shell is the outer layer and y -7 is the floor. The hollow room is u
                // -26..-23, v -19..-16, y -6..-3, and YORIICHI must stay inside it.
                boolean edge = u == -27 || u == -22 || v == -20 || v == -15 || y == -7 || y == -2;
                lay.set(u, y, v, edge ? (y == -7
                    ? Blocks.f_50741_.m_49966_() : wood) : Kit.AIR);
            }
        // The shaft down and the block covering it.
        for (int y = -6; y <= -1; y++) lay.set(-25, y, -17, Blocks.f_50616_.m_49966_());
        lay.set(-25, 0, -17, Blocks.f_50217_.m_49966_());
        // The room.
        lay.set(-26, -6, -19, Blocks.f_152482_.m_49966_()
            .m_61124_(CandleBlock.f_152791_, true)
            .m_61124_(CandleBlock.f_152790_, 3));
        lay.set(-23, -6, -16, Blocks.f_152482_.m_49966_()
            .m_61124_(CandleBlock.f_152791_, true));
        lay.set(-26, -3, -16, Kit.LANTERN_HANG);
        lay.set(-23, -5, -19, Blocks.f_50108_.m_49966_());
        lay.set(-24, -5, -19, Blocks.f_50041_.m_49966_());
        lay.set(-26, -5, -16, Blocks.f_50217_.m_49966_());
        lay.set(-23, -6, -17, Blocks.f_50336_.m_49966_());
    }

    /** A random mud-like ground block. */
    static BlockState mud(RandomSource rnd) {
        // Chances are 2/6, 2/6, 1/6 and 1/6.
        int r = rnd.m_188503_(6);
        return r < 2 ? Blocks.f_220864_.m_49966_()
            : r < 4 ? Blocks.f_50546_.m_49966_()
            : r < 5 ? Blocks.f_220843_.m_49966_()
            : Blocks.f_152481_.m_49966_();
    }

    /** Patches a hut's front or back wall at random and adds two furnishings. */
    static void shabby(Layout lay, RandomSource rnd, int u0, int v0, int dW, int dD) {
        for (int i = 0; i < 4; i++) {
            // Patches land only on the first or last row of the lot, v0 or v0 + dD - 1, at heights
            // 1 to 3.
            int u = u0 + rnd.m_188503_(dW), v = rnd.m_188499_() ? v0 : v0 + dD - 1;
            lay.set(u, 1 + rnd.m_188503_(3), v, rnd.m_188499_()
                ? Blocks.f_50705_.m_49966_() : Blocks.f_50010_.m_49966_());
        }
        // Furnishings sit one block in from two opposite corners of the lot.
        lay.set(u0 + 1, 1, v0 + 1, rnd.m_188499_()
            ? Blocks.f_50618_.m_49966_() : Blocks.f_50335_.m_49966_());
        lay.set(u0 + dW - 2, 1, v0 + dD - 2, Blocks.f_50348_.m_49966_());
    }

    /** A parked cart. */
    static void cart(Layout lay, int u, int v) {
        lay.set(u, 0, v, Blocks.f_50217_.m_49966_());
        lay.set(u + 1, 0, v, Blocks.f_50217_.m_49966_());
        lay.set(u, 1, v, Blocks.f_50618_.m_49966_());
        lay.set(u - 1, 0, v, Blocks.f_50479_.m_49966_());
    }
}
