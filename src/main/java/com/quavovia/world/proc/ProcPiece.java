/*
 * Places procedural structures that are saved only as a kind, a frame, a seed and a layout
 * version. The block layout is never written to NBT; build() rebuilds it by dispatching on kind,
 * and for some kinds on version, to a per-kind generator, using a ground-height function supplied
 * by the caller. During worldgen the piece builds its layout once, caches it, and for each chunk
 * writes only the ops and spawns that fall inside that chunk's box. placeNow() does the whole job
 * at once in a loaded level, sampling the live heightmap instead.
 */
package com.quavovia.world.proc;

import com.quavovia.data.Breathing;
import com.quavovia.registry.ModStructures;

import java.util.function.IntBinaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The single structure piece. Stores only enough to rebuild (kind, frame, seed, version)
 * — the layout is rebuilt from those, so NBT stays tiny.
 */
public class ProcPiece extends StructurePiece {

    /**
     * Kind, frame and seed are the whole input to build(); together with ver they are everything
     * the piece saves.
     */
    public final String kind;
    public final Frame frame;
    public final long seed;

    /** Layout version: saves without the tag load as 1; new placements are CURRENT. */
    public final int ver;
    public static final int CURRENT = 2;

    /**
     * Cached layout, excluded from saving. It is null on every new or loaded instance until the
     * first placement call fills it, and every later chunk reuses it.
     */
    private transient Layout layout;

    public ProcPiece(String kind, Frame frame, long seed) {
        // The superclass needs the box before any field is assigned, so bounds() is static and
        // works only from its arguments.
        super(ModStructures.PROC_PIECE.get(), 0, bounds(kind, frame));
        this.kind = kind;
        this.frame = frame;
        this.seed = seed;
        // New placements always take CURRENT, so only reloaded pieces can select a V1 blueprint.
        this.ver = CURRENT;
    }

    public ProcPiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(ModStructures.PROC_PIECE.get(), tag);
        // Keys must match those written by the save method; a missing key reads back as an empty
        // string or zero.
        this.kind = tag.m_128461_("Kind");
        this.frame = new Frame(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"), tag.m_128451_("Dir"));
        this.seed = tag.m_128454_("Seed");
        this.ver = tag.m_128441_("V") ? tag.m_128451_("V") : 1;   // pre-versioning worlds are V1
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128359_("Kind", kind);
        tag.m_128405_("OX", frame.ox());
        tag.m_128405_("OY", frame.oy());
        tag.m_128405_("OZ", frame.oz());
        tag.m_128405_("Dir", frame.dir());
        tag.m_128356_("Seed", seed);
        tag.m_128405_("V", ver);   // a piece remembers its layout version
    }

    /** Local-frame extents {umin,umax, ymin,ymax, vmin,vmax} — shared by the piece
     *  bounding box and the exclusion reach. */
    static int[] extent(String kind) {
        // Every per-breathing master-course kind shares the training ground's extent.
        if (TrainingGround.breathingOfKind(kind) != null) kind = "training_ground";
        return switch (kind) {
        // The train is long and narrow: 189 blocks along u but only 25 across v, and v runs from
        // -6 to 18 rather than symmetrically.
        case "mugen_train"         -> new int[]{-94, 94, -32, 14, -6, 18};
        case "spider_mountain"     -> new int[]{-50, 50, -24, 56, -50, 50};
        case "smith_village"       -> new int[]{-47, 47, -40, 30, -47, 47};
        case "yuukaku"             -> new int[]{-47, 47, -40, 30, -33, 33};
        case "drum_mansion"        -> new int[]{-26, 26, -24, 24, -26, 26};
        case "ubuyashiki_mansion"  -> new int[]{-38, 38, -30, 26, -38, 38};
        case "butterfly_mansion"   -> new int[]{-36, 36, -30, 24, -36, 36};
        case "fishing_spot"        -> new int[]{-20, 20, -20, 14, -20, 20};
        case "training_ground"     -> new int[]{-28, 28, -30, 26, -28, 28};
        case "old_training_ground" -> new int[]{-22, 22, -24, 16, -22, 22};
        case "hakuji_dojo"         -> new int[]{-26, 26, -24, 18, -26, 26};
        case "paradise_temple"     -> new int[]{-38, 38, -30, 32, -38, 38};
        case "slum_village"        -> new int[]{-38, 38, -30, 20, -38, 38};
        case "snow_hut"            -> new int[]{-16, 16, -24, 18, -16, 16};
        case "theater"             -> new int[]{-28, 28, -30, 24, -28, 28};
        // Any kind not listed, drum_mansion included, gets a 35 by 35 footprint.
        default      -> new int[]{-17, 17, -24, 18, -17, 17};
        };
    }

    static BoundingBox bounds(String kind, Frame f) {
        int[] e = extent(kind);
        // Under rotation, frame.pos may swap or negate axes, so the two mapped corners are not
        // necessarily the minimum and maximum; the corner factory orders them per axis.
        BlockPos min = f.pos(e[0], e[2], e[4]);
        BlockPos max = f.pos(e[1], e[3], e[5]);
        return BoundingBox.m_162375_(min, max);
    }

    /**
     * Builds with the current blueprint; placeNow uses this, so immediate placements never get V1.
     */
    public static Layout build(String kind, Frame f, long seed, IntBinaryOperator ground) {
        return build(kind, f, seed, ground, CURRENT);
    }

    public static Layout build(String kind, Frame f, long seed, IntBinaryOperator ground, int ver) {
        Breathing tb = TrainingGround.breathingOfKind(kind);
        // Master courses are tested before the switch, so their kind strings never reach it.
        if (tb != null) return TrainingGround.layout(f, seed, ground, tb, true);   // per-breathing master courses
        return switch (kind) {
            // Mugen train, smith village and yuukaku get ver passed in; spider mountain and drum
            // mansion choose their V1 class right here.
            case "mugen_train" -> MugenTrain.layout(f, seed, ground, false, ver);
            // versions before CURRENT keep the V1 blueprint
            case "spider_mountain" -> ver < CURRENT ? SpiderMountainV1.layout(f, seed, ground)
                                                    : SpiderMountain.layout(f, seed, ground);
            case "smith_village" -> SmithVillage.layout(f, seed, ground, ver);
            case "yuukaku" -> Yuukaku.layout(f, seed, ground, ver);
            case "ubuyashiki_mansion" -> UbuyashikiMansion.layout(f, seed, ground);
            case "butterfly_mansion"   -> ButterflyMansion.layout(f, seed, ground);
            case "fishing_spot"        -> FishingSpot.layout(f, seed, ground);
            case "training_ground"     -> TrainingGround.layout(f, seed, ground);
            case "old_training_ground" -> OldTrainingGround.layout(f, seed, ground);
            case "hakuji_dojo"         -> HakujiDojo.layout(f, seed, ground);
            case "paradise_temple"     -> ParadiseTemple.layout(f, seed, ground);
            case "snow_hut"      -> SnowHut.layout(f, seed, ground);
            case "theater"       -> Theater.layout(f, seed, ground);
            case "slum_village"  -> SlumVillage.layout(f, seed, ground);
            // drum mansion: V1 blueprint for old versions
            default      -> ver < CURRENT ? DrumMansionV1.layout(f, seed, ground) : DrumMansion.layout(f, seed, ground);
        };
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen, RandomSource random,
                          BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        if (layout == null) {
            // Rebuild lazily, sampling ground with the worldgen height function.
            RandomState rs = level.m_6018_().m_7726_().m_214994_();
            // The generator's WORLD_SURFACE_WG height depends on terrain noise rather than on
            // blocks already placed, the same sampling ProcStructure used to choose y, so every
            // chunk sees the same ground.
            IntBinaryOperator ground = (x, z) -> gen.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
            layout = build(kind, frame, seed, ground, ver);
        }
        apply(level, layout, frame, box);
        for (Layout.Spawn s : layout.spawns) {
            BlockPos p = frame.pos(s.u(), s.y(), s.v());
            // A spawn is created only by the chunk whose box contains it, which stops the shared
            // spawn list being spawned once per chunk.
            if (box.m_71051_(p)) spawn(level, p, s.what(), this);
        }
    }

    /**
     * Immediate placement: place blocks and, when {@code withSpawns}, create the entities
     * right now with a fresh piece attached as their home.
     */
    public static Layout placeNow(ServerLevel level, String kind, Frame f, long seed, boolean withSpawns) {
        // Reads the live WORLD_SURFACE heightmap of the loaded level, which includes blocks
        // already built.
        IntBinaryOperator ground = (x, z) -> level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
        Layout l = build(kind, f, seed, ground);
        // A null box writes every op in one pass.
        apply(level, l, f, null);
        // This piece is never added to the world; it only carries the home data passed to linked
        // occupants.
        ProcPiece piece = new ProcPiece(kind, f, seed);
        if (withSpawns) {
            for (Layout.Spawn s : l.spawns) spawn(level, f.pos(s.u(), s.y(), s.v()), s.what(), piece);
        }
        return l;
    }

    /**
     * Write all ops inside {@code box} (everything when it is null), rotating each state
     * by the frame.
     */
    public static void apply(WorldGenLevel level, Layout layout, Frame frame, BoundingBox box) {
        Rotation rot = frame.rotation();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (Layout.Op op : layout.ops) {
            BlockPos p = frame.pos(op.u(), op.y(), op.v());
            if (box != null && !box.m_71051_(p)) continue;
            // Mode 0 sets the block unconditionally, 2 clears upward, 3 places only onto soft
            // blocks, and every other mode fills downward.
            switch (op.mode()) {
                case 0 -> {
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.m_7731_(p, op.state().m_60717_(rot), 2);
                }
                // clear `extra` blocks upward to air
                case 2 -> {
                    // With extra 5, cells y through y+4 are cleared; cells that are already air
                    // are skipped, and extra 0 does nothing.
                    for (int k = 0; k < op.extra(); k++) {
                        m.m_122178_(p.m_123341_(), p.m_123342_() + k, p.m_123343_());
                        if (!level.m_8055_(m).m_60795_()) level.m_7731_(m, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                // place only where the block is soft
                case 3 -> {
                    if (soft(level.m_8055_(p))) level.m_7731_(p, op.state().m_60717_(rot), 2);
                }
                // fill downward through soft blocks, up to `extra` deep, stopping at the world floor
                default -> {
                    BlockState s = op.state().m_60717_(rot);
                    for (int k = 0; k < op.extra(); k++) {
                        m.m_122178_(p.m_123341_(), p.m_123342_() - k, p.m_123343_());
                        // Cells at or below the minimum build height are never written; with a
                        // floor of -64 the fill stops before touching -64.
                        if (m.m_123342_() <= level.m_141937_()) break;
                        // The first solid block ends the column, so the fill rests on the real
                        // ground rather than replacing it.
                        if (!soft(level.m_8055_(m))) break;
                        level.m_7731_(m, s, 2);
                    }
                }
            }
        }
    }

    static boolean soft(BlockState s) {
        // Soft means air, replaceable, holding any fluid, or carrying any of four block tags.
        return s.m_60795_() || s.m_247087_() || !s.m_60819_().m_76178_()   // air/replaceable/fluid
            || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13106_)
            || s.m_204336_(BlockTags.f_13041_) || s.m_204336_(BlockTags.f_13104_);
    }

    static void spawn(WorldGenLevel level, BlockPos p, String what, ProcPiece piece) {
        ServerLevel sl = level.m_6018_();
        Entity e = ProcSpawns.create(sl, what);
        // An unknown spawn key yields null and is skipped silently.
        if (e == null) return;
        // Centred on the block. The yaw comes from the given level's random rather than the piece
        // seed, so facing is not reproducible.
        e.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, level.m_213780_().m_188501_() * 360, 0);
        if (e instanceof Mob mob) {
            // Mobs are prepared as structure spawns and made persistent, so occupants are not
            // despawned when players leave.
            mob.m_6518_(level, level.m_6436_(p), MobSpawnType.STRUCTURE, null, null);
            mob.m_21530_();
        }
        // Linking happens before the entity is added, so the home and anchor are already set when
        // it enters the level.
        ProcSpawns.link(e, piece);
        level.m_47205_(e);
    }
}
