package com.quavovia.world;

import com.quavovia.registry.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Plants a wisteria grove: a few trunks that may lean one step, crowns of wisteria
 * with hanging strands, and pink petals scattered on the grass around them.
 */
public class WisteriaGroveFeature extends Feature<NoneFeatureConfiguration> {

    /** Canopy radius used to size the crown. */
    public static final int CANOPY = 3;
    /** Horizontal scatter of tree positions around the origin, in blocks. */
    public static final int SPREAD = 7;

    public WisteriaGroveFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.m_159774_();
        RandomSource r = ctx.m_225041_();
        BlockPos origin = ctx.m_159777_();

        // three to six trees, each on its own ground column; gives up after
        // three times as many tries as trees wanted
        int i = 3 + r.m_188503_(4);
        int planted = 0;
        // Stops once i trees stand or after i * 3 tries; with i = 5 that is at most 15 tries.
        for (int t = 0; t < i * 3 && planted < i; t++) {
            // The offset runs from -SPREAD to SPREAD, here -7 to 7 around the origin.
            int x = origin.m_123341_() + r.m_188503_(SPREAD * 2 + 1) - SPREAD;
            int z = origin.m_123343_() + r.m_188503_(SPREAD * 2 + 1) - SPREAD;
            int y = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            // The surface heightmap gives the first free y, so the ground block is one below it.
            BlockPos ground = new BlockPos(x, y - 1, z);
            if (!level.m_8055_(ground).m_204336_(BlockTags.f_144274_)) continue;
            if (!level.m_46859_(ground.m_7494_())) continue;
            // The block above the ground is checked for air here, which is why tree starts its own
            // free-space check at height 1.
            if (tree(level, r, ground.m_7494_())) planted++;
        }
        if (planted > 0) petals(level, r, origin);
        return planted > 0;
    }

    /** One wisteria: a trunk that may lean one step, a flat crown with hanging
     *  strands. Returns whether the trunk fit. */
    public static boolean tree(WorldGenLevel level, RandomSource r, BlockPos base) {
        // The trunk is 4 to 6 logs high.
        int trunk = 4 + r.m_188503_(3);
        // the trunk column plus one block above it must be free
        for (int h = 1; h <= trunk + 1; h++) {
            if (!replaceable(level, base.m_6630_(h))) return false;
        }
        BlockState log = Blocks.f_50004_.m_49966_();
        BlockPos.MutableBlockPos p = base.m_122032_();
        Direction lean = Direction.Plane.HORIZONTAL.m_235690_(r);
        for (int h = 0; h < trunk; h++) {
            // one sideways step shortly before the crown: the trunk leans between
            // its ground column and the canopy centre
            if (h == trunk - 2 && r.m_188499_()) {
                BlockPos side = p.m_121945_(lean);
                boolean free = true;
                for (int k = 0; k <= trunk + 1 - h; k++) {
                    if (!replaceable(level, side.m_6630_(k))) free = false;
                }
                if (free) {
                    level.m_7731_(p, log.m_61124_(RotatedPillarBlock.f_55923_, lean.m_122434_()), 2);
                    p.m_122173_(lean);
                }
            }
            level.m_7731_(p, log, 2);
            p.m_122173_(Direction.UP);
        }
        // The loop steps up after every log, so top is one above the last log; the skirt one below
        // is level with that log, which setIfAir leaves standing.
        BlockPos top = p.m_7949_();
        BlockState leaf = ModBlocks.WISTERIA.get().m_49966_();

        // crown: a skirt layer one below the top, ragged towards the rim, with
        // hanging strands; a smaller layer at the top level itself
        for (int dx = -CANOPY - 1; dx <= CANOPY + 1; dx++) {
            for (int dz = -CANOPY - 1; dz <= CANOPY + 1; dz++) {
                int d2 = dx * dx + dz * dz;
                BlockPos col = top.m_7918_(dx, 0, dz);
                // Cells with d2 up to 9 always get a skirt block, cells with d2 of 10 to 14 two
                // times in three; an offset of 4 gives d2 of at least 16, so the skirt reaches at
                // most (3, 2) from the trunk.
                if (d2 <= 14 && (d2 <= CANOPY * CANOPY || r.m_188503_(3) != 0)) {
                    setIfAir(level, col.m_7495_(), leaf);
                    // hanging strands away from the trunk, longer towards the rim
                    if (d2 >= 4 && r.m_188503_(3) != 0) {
                        // Strands are 1 to 2 blocks long inside the radius and 1 to 4 beyond it.
                        int len = 1 + r.m_188503_(2) + (d2 > CANOPY * CANOPY ? r.m_188503_(3) : 0);
                        for (int k = 1; k <= len; k++) {
                            // Strands start two below the top level and stop at the first block
                            // that is neither air nor replaceable.
                            if (!setIfAir(level, col.m_6625_(1 + k), leaf)) break;
                        }
                    }
                }
                // d2 up to 6 covers offsets up to 2, centre included, except the four (2, 2)
                // corners.
                if (d2 <= 6) setIfAir(level, col, leaf); // crown floor
            }
        }
        setIfAir(level, top.m_7494_(), leaf); // thin crown cap
        return true;
    }

    /** Scatters pink petal carpets on grass around the grove. */
    private static void petals(WorldGenLevel level, RandomSource r, BlockPos origin) {
        for (int i = 0; i < 24; i++) {
            // Petals scatter two blocks wider than the trees, from -9 to 9.
            int x = origin.m_123341_() + r.m_188503_(SPREAD * 2 + 5) - SPREAD - 2;
            int z = origin.m_123343_() + r.m_188503_(SPREAD * 2 + 5) - SPREAD - 2;
            // This heightmap ignores leaves, so petals can land on the ground under the crowns.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos at = new BlockPos(x, y, z);
            if (!level.m_46859_(at)) continue;
            if (!level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50440_)) continue; // no carpet mid-air
            // Each carpet gets 1 to 4 petals and a random facing; flag 2 sends the change to
            // clients.
            level.m_7731_(at, Blocks.f_271445_.m_49966_()
                            .m_61124_(PinkPetalsBlock.f_271373_, 1 + r.m_188503_(4))
                            .m_61124_(PinkPetalsBlock.f_271347_, Direction.Plane.HORIZONTAL.m_235690_(r)),
                    2);
        }
    }

    /** Air, replaceable blocks and leaves may be built over. */
    private static boolean replaceable(WorldGenLevel level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        // Unlike setIfAir, this also accepts blocks with the tag, so a trunk may be grown through
        // them.
        return s.m_60795_() || s.m_247087_() || s.m_204336_(BlockTags.f_13035_);
    }

    /** Places only into air or replaceable blocks; returns whether it placed. */
    private static boolean setIfAir(WorldGenLevel level, BlockPos pos, BlockState state) {
        BlockState s = level.m_8055_(pos);
        if (s.m_60795_() || s.m_247087_()) {
            level.m_7731_(pos, state, 2);
            return true;
        }
        return false;
    }
}
