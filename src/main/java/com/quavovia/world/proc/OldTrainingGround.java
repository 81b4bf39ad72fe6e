package com.quavovia.world.proc;

import net.minecraft.world.level.block.Blocks;

/**
 * Old Training Ground: a grassy clearing with a ruined shelter, log posts,
 * a dummy, a small pit and a stone pillar near the master's spot.
 */
public final class OldTrainingGround {

    public static final String KIND = "old_training_ground";

    /** Half-extent of the site passed to the terrain pass. */
    static final int HALF = 20;

    /** Half-extent of the core passed to the terrain pass. */
    static final int CORE = 6;

    /** Master's landmark spot, site-local x,z. */
    public static final int[] MASTER_SPOT = {-2, 0};

    /**
     * Builds the site in site-local coordinates from one rng seeded with seed. Draws happen in
     * code order, so adding, removing or reordering a draw shifts every later random choice for
     * the same seed.
     */
    public static Layout layout(Frame frame, long seed, java.util.function.IntBinaryOperator ground) {
        Layout out = new Layout();
        net.minecraft.util.RandomSource rng =
                net.minecraft.util.RandomSource.m_216335_(seed);
        java.util.function.IntBinaryOperator localGround = Kit.local(frame, ground);

        // Terrain goes in first, so every feature op below follows it in out.ops.
        Kit.terrain(out, localGround, HALF, HALF, CORE,
                Blocks.f_50440_.m_49966_(), Blocks.f_50493_.m_49966_());

        // Scattered ground cover and plants.
        for (int u = -14; u <= 14; u++) {
            // Covers u and v from -14 to 14, a 29 by 29 patch inside the half-extent of 20. Each
            // cell draws twice, even when nothing ends up placed.
            for (int v = -14; v <= 14; v++) {
                int r = rng.m_188503_(10);
                // r below 2 picks the first block and r equal to 2 the second. Any higher value
                // leaves the cell alone.
                if (r < 2) {
                    out.set(u, -1, v, Blocks.f_50546_.m_49966_());
                } else if (r < 3) {
                    out.set(u, -1, v, Blocks.f_152544_.m_49966_());
                }
                if (rng.m_188503_(4) == 0) {
                    // setIfAir, so plants only go where y 0 is still empty.
                    out.setIfAir(u, 0, v, rng.m_188499_()
                            ? Blocks.f_50359_.m_49966_() : Blocks.f_50035_.m_49966_());
                }
            }
        }

        // ── Shelter: ruined house on the east side (open west) ──────────────
        Layout houseLayout = new Layout();
        // Built into its own Layout so its ops can be thinned and altered before they reach out.
        Kit.house(houseLayout, rng, Kit.RUIN, 2, -6, 11, 11, 1,
                net.minecraft.core.Direction.WEST, false);
        for (Layout.Op op : houseLayout.ops) {
            boolean upper = op.y() >= 3;
            // Only mode 0 ops with a non-null state that fails the m_60795_ check are thinned.
            // Every other op is copied as is.
            if (op.mode() == 0 && op.state() != null && !op.state().m_60795_()) {
                // An old shed is broken in parts: holes in walls & roof.
                if (upper && rng.m_188503_(3) == 0) continue;
                // Ops from y 1 up may be dropped here, and upper ops (y 3 and up) already had one
                // chance above. Ops below y 1 always survive.
                if (op.y() >= 1 && rng.m_188503_(7) == 0) continue;
                net.minecraft.world.level.block.state.BlockState s = op.state();
                if (s.m_60713_(Blocks.f_220844_) && rng.m_188503_(3) == 0) {
                    s = Blocks.f_50224_.m_49966_();
                }
                // Position, mode and extra are kept. Only the state may have been swapped.
                out.ops.add(new Layout.Op(op.u(), op.y(), op.v(), s, op.mode(), op.extra()));
            } else {
                out.ops.add(op);
            }
        }

        // ── Clutter in and around the shelter ───────────────────────────────
        for (int i = 0; i < 18; i++) {
            int u = 1 + rng.m_188503_(13);
            int v = -7 + rng.m_188503_(13);
            // setIfAir keeps clutter from replacing house blocks already in place.
            out.setIfAir(u, 1 + rng.m_188503_(3), v, Blocks.f_50191_.m_49966_());
        }
        for (int i = 0; i < 6; i++) {
            out.setIfAir(3 + rng.m_188503_(9), 1, -5 + rng.m_188503_(10),
                    Blocks.f_50033_.m_49966_());
        }
        // These fixed placements use set, so they go in whatever the clutter did.
        out.set(11, 1, 3, Blocks.f_50618_.m_49966_());
        out.set(11, 1, -4, Blocks.f_50087_.m_49966_());

        // ── Courtyard: horizontal log posts and a training dummy ────────────
        for (int[] d : new int[][]{{-9, -8}, {-9, 8}, {-12, 0}}) {
            out.set(d[0], 0, d[1],
                    Blocks.f_50335_.m_49966_().m_61124_(
                            net.minecraft.world.level.block.RotatedPillarBlock.f_55923_,
                            net.minecraft.core.Direction.Axis.X));
            // The second block sits one step east of each post.
            out.set(d[0] + 1, 0, d[1], Blocks.f_50479_.m_49966_());
        }
        Kit.dummy(out, -6, -11);

        out.set(-4, 0, -4, Blocks.f_50607_.m_49966_());
        out.set(-4, 1, -4, Blocks.f_50224_.m_49966_());
        out.set(-4, 0, 4, Blocks.f_50607_.m_49966_());
        // Pit: a ring around a shaft carved five blocks down.
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    for (int y = -1; y >= -5; y--) {
                        // -12 + b is -12 when b is 0, the same v as the ring centre and the
                        // block at y -6. The shaft runs from y -1 to -5.
                        out.set(-10 + a, y, -12 + b, Kit.AIR);
                    }
                    out.set(-10, -6, -12, Blocks.f_50033_.m_49966_());
                } else {
                    // The eight cells around (-10, -12) at ground level form the ring.
                    out.set(-10 + a, 0, -12 + b, Blocks.f_50079_.m_49966_());
                }
            }
        }

        // ── Broken row along the west edge ──────────────────────────────────
        for (int v = -14; v <= 14; v++) {
            // Cells that fail the draw are skipped, which leaves the row broken.
            if (rng.m_188503_(3) > 0) {
                out.set(-15, 0, v,
                        rng.m_188499_() ? Blocks.f_50079_.m_49966_() : Blocks.f_50274_.m_49966_());
            }
        }

        // ── Log row at v = 11 with blocks set on top ────────────────────────
        for (int k = 0; k < 6; k++) {
            out.set(6 + k, 0, 11, Blocks.f_49999_.m_49966_().m_61124_(
                    net.minecraft.world.level.block.RotatedPillarBlock.f_55923_,
                    net.minecraft.core.Direction.Axis.X));
        }
        for (int k = 0; k < 3; k++) {
            // Every other column: u 6, 8 and 10.
            out.setIfAir(6 + k * 2, 1, 11, Blocks.f_152543_.m_49966_());
        }

        // ── Landmarks ───────────────────────────────────────────────────────
        // Master's spot: a 3x3 platform set into the ground.
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                // A 3x3 at y -1 around MASTER_SPOT, covering u -3 to -1 and v -1 to 1. It comes
                // after the ground-cover pass, which also writes y -1 here.
                out.set(MASTER_SPOT[0] + a, -1, MASTER_SPOT[1] + b, Blocks.f_50223_.m_49966_());
            }
        }
        // Stone pillar with a block on top.
        for (int y = 0; y <= 2; y++) {
            // y 0 and 1 use one block and y 2 another, with the top block added at y 3.
            out.set(-13, y, -4, y == 2 ? Blocks.f_50225_.m_49966_() : Blocks.f_50223_.m_49966_());
        }
        out.set(-13, 3, -4, Blocks.f_50527_.m_49966_());

        // Two pines at opposite corners.
        Kit.pine(out, rng, -12, 12, 0);
        // The pines take the shared rng and make the last draws, so their shape depends on every
        // earlier draw.
        Kit.pine(out, rng, 12, -12, 0);

        return out;
    }

    private OldTrainingGround() {
    }
}
