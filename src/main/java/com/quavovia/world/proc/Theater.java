package com.quavovia.world.proc;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * THE THEATER - a walled hall with a door at its low-u end, tiered
 * seating with a centre aisle, a raised STAGE with a curtained back
 * wall at the far end, and a roofed entry gate outside the door.
 */
public final class Theater {
    private Theater() {}

    public static final String KIND = "theater";
    static final int HALF = 24, CORE = 6;

    // hall bounds in local coords, and the wall height
    static final int U0 = -14, U1 = 14, V0 = -10, V1 = 10, WALL_H = 7;

    /** where the Musician stands (local u, y, v) */
    public static final int[] MUSICIAN = {10, 3, 0};

    public static Layout layout(Frame f, long seed, IntBinaryOperator ground) {
        Layout t = new Layout();
        // Every random draw below comes from this one generator in a fixed order, so the same seed
        // rebuilds the same hall. Adding or moving a draw shifts every later seat, paving stone
        // and tree.
        RandomSource rng = RandomSource.m_216335_(seed);
        ground = Kit.local(f, ground);
        Kit.terrain(t, ground, 24, HALF, CORE, Blocks.f_50440_.m_49966_(),
            Blocks.f_50493_.m_49966_());

        BlockState pillar = Blocks.f_50695_.m_49966_();
        BlockState wall = Blocks.f_50301_.m_49966_();
        BlockState beam = Blocks.f_50745_.m_49966_();
        BlockState floor = Blocks.f_50741_.m_49966_();

        // --- 1. THE HALL: floor, cleared air above it, and walls with a
        //        door on the low-u side; every cell gets a cap at WALL_H + 1
        for (int u = U0; u <= U1; u++)
            for (int z = V0; z <= V1; z++) {
                t.fillDown(u, -1, z, Blocks.f_50222_.m_49966_(), 24);
                t.set(u, 0, z, floor);
                // carve open air inside the hall
                for (int y = 1; y <= WALL_H + 1; y++) t.set(u, y, z, Kit.AIR);
                // Edge cells are overwritten from y 1 to WALL_H just after the air is carved, so
                // the carving must come first.
                boolean edge = u == U0 || u == U1
                    || z == V0 || z == V1;
                if (edge) {
                    boolean corner = (u == U0 || u == U1)
                        && (z == V0 || z == V1);
                    // along counts cells from the wall's low end: z - V0 on the u walls, u - U0 on
                    // the v walls. Both spans (28 and 20) divide by 4, so pillars fall every
                    // fourth cell and land on the corners too.
                    int along = (u != U0 && u != U1) ? u - U0 : z - V0;
                    boolean pillarCol = corner || along % 4 == 0;
                    // the door: three wide, three high
                    boolean doorCol = (u == U0) && Math.abs(z) <= 1;
                    for (int y = 1; y <= WALL_H; y++) {
                        // Door cells z -1..1 have along 9, 10 and 11, so no pillar falls inside
                        // the door and z ±2 (along 8 and 12) frame it. The !doorCol test stops the
                        // along 10 window from opening above it.
                        if (doorCol && y <= 3) { t.set(u, y, z, Kit.AIR); continue; }
                        // Pillars win over everything, then the top course becomes the beam.
                        // Window blocks take y 4 and 5 where along % 4 == 2, midway between
                        // pillars.
                        t.set(u, y, z, pillarCol ? pillar
                            : y == WALL_H ? beam
                            : (y == 4 || y == 5) && !doorCol && along % 4 == 2 ? Blocks.f_50370_.m_49966_()
                            : wall);
                    }
                }
                // The cap at WALL_H + 1 overwrites the air carved there. That leaves the open hall
                // at y 1..WALL_H, under a roof one higher and one cell wider on every side.
                t.set(u, WALL_H + 1, z, edge ? beam : Blocks.f_50745_.m_49966_());
            }

        // hall roof
        Kit.roof(t, Kit.RED_HOUSE, U0 - 1, V0 - 1, U1 + 1, V1 + 1, WALL_H + 2);

        // --- 2. STAGE: raised platform, front steps, curtained back wall
        for (int u = 7; u <= 13; u++)
            for (int z = -9; z <= 9; z++) {
                // The stage fills u 7..13, z -9..9, one cell inside the side walls. Its deck at y
                // 2 is why the Musician stands at y 3, and u 7 is its front edge.
                t.set(u, 1, z, Blocks.f_50741_.m_49966_());
                t.set(u, 2, z, u == 7 ? Blocks.f_50399_.m_49966_()
                    : Blocks.f_50045_.m_49966_());
            }
        // The steps at u 6 face west toward the door and span z -2..2, around the three-wide
        // aisle.
        for (int z = -2; z <= 2; z++) t.set(6, 1, z, Kit.stair(Blocks.f_50269_, Direction.WEST, false));
        for (int z = V0 + 1; z <= V1 - 1; z++)
            for (int y = 3; y <= 6; y++) t.set(13, y, z, Blocks.f_50291_.m_49966_());
        // A centre column over the curtain, y 3..5.
        for (int y = 3; y <= 5; y++) t.set(13, y, 0, Blocks.f_50299_.m_49966_());
        // an arc motif over the stage's back wall
        for (int[] fp : new int[][]{{-3,5},{-2,5},{-1,6},{0,6},{1,6},{2,5},{3,5},{-4,4},{4,4},{-1,4},{1,4}})
            t.set(13, fp[1], fp[0], Blocks.f_50300_.m_49966_());
        // posts at the stage's sides and a beam across its front
        for (int z : new int[]{-9, -8, 8, 9})
            for (int y = 3; y <= 6; y++) t.set(8, y, z, Blocks.f_50108_.m_49966_());
        for (int z = -9; z <= 9; z++) t.set(8, 7, z, Blocks.f_50108_.m_49966_());
        // stage lights
        for (int z : new int[]{-5, 5}) {
            t.set(9, 3, z, Blocks.f_50681_.m_49966_());
            t.set(9, 7, z, Kit.LANTERN_HANG);
        }
        // the Musician's spot
        t.set(MUSICIAN[0], 3, MUSICIAN[2], Blocks.f_50350_.m_49966_());
        // Sits beside the Musician's spot, at (11, 3, -1).
        t.set(MUSICIAN[0] + 1, 3, MUSICIAN[2] - 1, Blocks.f_50065_.m_49966_());

        // --- 3. SEATING: a row every other column, rising toward the door,
        //        with the centre aisle left open
        for (int u = -11; u <= 3; u += 2) {
            // depth = (3 - u) / 4 raises the rows toward the door. u 3 and 1 get 0, -1 and -3 get
            // 1, -5 and -7 get 2, and -9 and -11 get 3, so the back seats sit at y 4.
            int depth = (3 - u) / 4;
            for (int z = V0 + 2; z <= V1 - 2; z++) {
                // Skipping |z| <= 1 keeps a three-wide aisle in line with the door.
                if (Math.abs(z) <= 1) continue;
                for (int y = 1; y <= depth; y++) t.set(u, y, z, Blocks.f_50741_.m_49966_());
                // One draw per seat; about a third of the seats use the alternate block.
                t.set(u, depth + 1, z, rng.m_188503_(3) == 0 ? Blocks.f_50350_.m_49966_()
                    : Blocks.f_50337_.m_49966_());
            }
        }
        // hanging lanterns along the hall
        for (int u = -12; u <= 6; u += 4)
            for (int z : new int[]{-6, 6}) t.set(u, 7, z, Kit.LANTERN_HANG);

        // --- 4. THE ENTRY GATE: posts at cols ±3 with a beam across,
        //        its own small roof, lanterns, a paved pad before it,
        //        and a small stand beside it
        for (int z : new int[]{-3, 3})
            for (int y = 0; y <= 5; y++) t.set(-17, y, z, pillar);
        // The gate stands at u -17, three cells outside the door wall at U0 = -14. The beam runs
        // one cell past each post.
        for (int z = -4; z <= 4; z++) t.set(-17, 6, z, beam);
        Kit.roof(t, Kit.RED_HOUSE, -18, -5, -16, 5, 7);
        // Lanterns at z -2, 0 and 2 hang under the beam.
        for (int z = -2; z <= 2; z += 2) t.set(-17, 5, z, Kit.LANTERN_HANG);
        for (int u = -16; u <= -15; u++)
            for (int z = -2; z <= 2; z++) t.set(u, -1, z, Kit.pathStone(rng));
        for (int u = -20; u <= -18; u++)
            for (int z = -1; z <= 1; z++) t.set(u, -1, z, Kit.pathStone(rng));
        t.set(-16, 1, 4, Blocks.f_50618_.m_49966_());
        for (int y = 0; y <= 2; y++) t.set(-16, y, 5, Blocks.f_50745_.m_49966_());
        t.set(-16, 3, 4, Blocks.f_50403_.m_49966_());

        // --- 5. FLAGS left and right of the gate: poles with striped cloth
        for (int z : new int[]{-8, 8}) {
            for (int y = 0; y <= 6; y++) t.set(-19, y, z, Blocks.f_244641_.m_49966_());
            for (int y = 3; y <= 6; y++) {
                // The cloth sits one cell toward the centre line from each pole and alternates
                // blocks by height.
                t.set(-19, y, z + (z > 0 ? -1 : 1), y % 2 == 0
                    ? Blocks.f_50108_.m_49966_() : Blocks.f_50041_.m_49966_());
            }
        }

        // --- 6. finishing dressing
        Kit.stoneLantern(t, -22, -4);
        Kit.stoneLantern(t, -22, 4);
        Kit.cherry(t, rng, -24, -13, 0);
        Kit.cherry(t, rng, -24, 13, 0);

        return t;
    }
}
