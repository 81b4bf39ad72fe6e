package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Procedural primitive: a snowbound shack with a campfire inside, a log pile, a rough mound, a
 * row along the west edge and pines around the clearing. Entrance on the west.
 */
public final class SnowHut {

    public static final String KIND = "snow_hut";

    /**
     * The scattered snow and the pines are centered within ±11, inside this half-extent.
     */
    static final int HALF = 14;
    static final int CORE = 5;

    public static final int[] MASTER = {1, 1, 1};

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout l = new Layout();
        // Randomness comes only from this seeded stream, in call order. The mound draws once per
        // cell for its radius, keeping squared distance up to 7 always and 8 half the time, then
        // once more for each kept cell. The snow scatter likewise takes one or two draws per cell,
        // so any draw added earlier changes both.
        RandomSource r = RandomSource.m_216335_(seed);
        IntBinaryOperator g = Kit.local(f, ground);

        Kit.terrain(l, g, HALF, HALF, CORE, Blocks.f_50127_.m_49966_(),
                Blocks.f_50493_.m_49966_());

        // The house covers u -4..4, v -3..3, with its door in the west wall.
        int top = Kit.house(l, r, Kit.SHACK, -4, -3, 9, 7, 1, Direction.WEST, false);
        // Campfire on the floor with a column above it.
        l.set(-1, 0, 0, Blocks.f_50683_.m_49966_()
                .m_61124_(CampfireBlock.f_51227_, false));
        l.set(-1, 3, 0, Blocks.f_50184_.m_49966_());
        l.set(-1, 2, 0, Blocks.f_50256_.m_49966_());
        // Four blocks on the diagonals around the fire.
        for (int[] c : new int[][]{{-2, -1}, {-2, 1}, {0, -1}, {0, 1}})
            l.set(c[0], 0, c[1], Blocks.f_50399_.m_49966_());
        l.set(2, 1, -2, Blocks.f_50336_.m_49966_());
        l.set(3, 1, -2, Blocks.f_50336_.m_49966_());
        l.set(3, 1, 2, Blocks.f_50618_.m_49966_());
        l.set(3, 2, 2, Blocks.f_50217_.m_49966_());

        // Snow layer over the roof.
        for (int u = -5; u <= 5; u++)
            for (int v = -4; v <= 4; v++)
                l.setIfAir(u, top + 1, v, snow(1));

        // Log pile on the south side.
        for (int u = -2; u <= 2; u++)
            for (int y = 0; y <= 1; y++)
                l.set(u, y, 5,
                        Blocks.f_50000_.m_49966_().m_61124_(
                                RotatedPillarBlock.f_55923_, Direction.Axis.Z));
        l.set(0, 0, 5, Blocks.f_50005_.m_49966_());

        // Rough mound out in the clearing.
        for (int a = -2; a <= 2; a++)
            for (int b = -2; b <= 2; b++)
                for (int y = 0; y <= 3; y++)
                    if (a * a + b * b + y * y <= 7 + r.m_188503_(2))
                        l.set(9 + a, y, -6 + b, r.m_188503_(5) == 0
                                ? Blocks.f_50334_.m_49966_()
                                : Blocks.f_50069_.m_49966_());

        // Row along the west edge, open in front of the door.
        for (int v = -6; v <= 6; v++)
            if (Math.abs(v) > 1)
                l.set(-8, 0, v, Blocks.f_244641_.m_49966_());
        l.set(-8, 0, -2, Blocks.f_244641_.m_49966_());

        // Pines around the clearing.
        for (int[] t : new int[][]{{-11, -9}, {8, 9}, {11, -11}, {-10, 10}})
            Kit.pine(l, r, t[0], t[1], 0);

        // Scattered snow layers.
        for (int u = -11; u <= 11; u++)
            for (int v = -11; v <= 11; v++)
                if (r.m_188503_(3) == 0) l.setIfAir(u, 0, v, snow(1 + r.m_188503_(2)));
        // Set after the scatter, so it replaces any snow on this cell one block west of the wall.
        l.set(-5, 0, 0, Blocks.f_50399_.m_49966_()); // at the door

        return l;
    }

    static BlockState snow(int layers) {
        // Clamped to 1..8, e.g. snow(0) gives 1 and snow(12) gives 8. Callers here pass only 1 or
        // 2.
        return Blocks.f_50125_.m_49966_().m_61124_(SnowLayerBlock.f_56581_, Math.max(1, Math.min(8, layers)));
    }

    private SnowHut() {}
}
