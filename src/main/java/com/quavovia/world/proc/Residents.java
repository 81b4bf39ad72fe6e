package com.quavovia.world.proc;

import com.quavovia.data.Breathing;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.npc.SamuraiEntity;
import com.quavovia.npc.ThugEntity;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Places the fixed quest-giver NPCs at generated landmarks, resolved through
 * the piece's Frame, and keeps a few roaming thugs and samurai around some
 * districts.
 *
 * Residents are never doubled: entities already present at the site are
 * checked first.
 */
public final class Residents {
    private Residents() {}

    /** Where a resident stands, in the piece's frame (u, v) with a height offset y. */
    public record Spot(String giver, int u, double y, int v, boolean exact) {}

    /** The piece kinds that can host residents. */
    static List<String> kinds() {
        // tick() only reaches kinds listed here, so a kind added to spots() must be added here
        // too. Both training-ground kinds are listed; spots() keeps residents only on thunder
        // grounds.
        return List.of("spider_mountain", "drum_mansion", "mugen_train",
            "hakuji_dojo", "smith_village", "paradise_temple",
            "old_training_ground", "yuukaku", "fishing_spot",
            "snow_hut", "theater", SlumVillage.KIND,
            TrainingGround.kindOf(Breathing.THUNDER), "training_ground");
    }

    /** Per-tick upkeep: ensure and populate every site the player stands inside of. */
    public static void tick(ServerLevel level, ServerPlayer player) {
        for (String k : kinds()) {
            // Null means the player is not inside a piece of this kind; pieces of several kinds
            // can each be handled in the same tick.
            ProcPiece piece = VillageDirector.pieceAt(level, player.m_20183_(), k);
            if (piece == null) continue;
            // Both calls run every tick for every hosting piece, so each first checks what already
            // stands there before adding anything.
            ensure(level, piece);
            populate(level, piece);
        }
    }

    /** The residents this piece's site would host (empty when none).
     *  Spider Mountain and the Drum Mansion only name residents from piece
     *  ver ≥ 2 on. */
    public static List<Spot> spots(ProcPiece piece) {
        List<Spot> out = new ArrayList<>();
        switch (piece.kind) {
            case "spider_mountain" -> {
                // Only seeds that have the Rui house get the web girl, and only on pieces from ver
                // 2 on.
                if (piece.ver >= 2 && SpiderMountain.hasRuiHouse(piece.seed)) {
                    // Only where the Rui house stands.
                    out.add(new Spot("web_girl", SpiderMountain.WEB_SPOT[0], 2.0,
                        SpiderMountain.WEB_SPOT[1], false));
                }
            }
            case "drum_mansion" -> {
                if (piece.ver >= 2) out.add(new Spot("ghost", 5, 6, 5, true));
            }
            case "mugen_train" -> {
                out.add(new Spot("old_man", -75, 1, 6, true));
                out.add(new Spot("child", 27, 2, 0, true));
            }
            case "hakuji_dojo" -> {
                out.add(new Spot("old_master", -14, 0, 4, false));
            }
            case "smith_village" -> {
                out.add(new Spot("coward", 40, 0, -42, false));
            }
            case "paradise_temple" -> {
                out.add(new Spot("believer", 18, 2.5, 0, true));
            }
            case "old_training_ground" -> {
                out.add(new Spot("muzan", OldTrainingGround.MASTER_SPOT[0], 0,
                    OldTrainingGround.MASTER_SPOT[1], false));
            }
            case "yuukaku" -> {
                out.add(new Spot("lady", -27, 1, -18, true));
                out.add(new Spot("orphan", -11, 0, 17, false));
            }
            case "fishing_spot" -> {
                out.add(new Spot("fisherman", FishingSpot.NPC_SPOT[0], 0,
                    FishingSpot.NPC_SPOT[1], false));
            }
            case "snow_hut" -> {
                // Urokodaki waits in his hut.
                out.add(new Spot("urokodaki", SnowHut.MASTER[0],
                    SnowHut.MASTER[1], SnowHut.MASTER[2], true));
            }
            case "theater" -> {
                // Lifted slightly above the stage spot.
                out.add(new Spot("musician", Theater.MUSICIAN[0],
                    Theater.MUSICIAN[1] + 0.07, Theater.MUSICIAN[2], true));
            }
            // Every other kind ends here. Training grounds of any breathing pass isGround, but
            // only thunder ones get a resident; all remaining kinds return an empty list.
            default -> {
                if (TrainingGround.isGround(piece.kind)
                    && TrainingGround.breathingOf(piece.kind, piece.seed) == Breathing.THUNDER) {
                    out.add(new Spot("kokushibo", -6, 0, 10, false));
                }
            }
        }
        return out;
    }

    /** The entity spawn point for a spot, live through the frame: exact spots
     *  are frame origin height + altitude, falling back to the ground when that
     *  place is blocked; loose spots are ground + altitude. */
    public static Vec3 position(ServerLevel level, Frame frame, Spot spot) {
        // Only x and z of this position are used. The height comes from the heightmap or from the
        // frame origin.
        BlockPos surf = frame.pos(spot.u(), 0, spot.v());
        // Adding 0.5 centres the entity in the block column.
        double x = surf.m_123341_() + 0.5, z = surf.m_123343_() + 0.5;
        double ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            surf.m_123341_(), surf.m_123343_());
        // The web girl stands on the first block below the surface that is not
        // air, the excluded block or one of the excluded tags.
        if (spot.giver().equals("web_girl")) {
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(
                surf.m_123341_(), (int) ground, surf.m_123343_());
            // Scans at most 32 blocks, starting one below the heightmap top. If every block is
            // skipped, the normal exact or loose rule below applies.
            for (int k = 0; k < 32; k++) {
                m.m_142448_((int) ground - 1 - k);
                BlockState st = level.m_8055_(m);
                if (st.m_60795_()) continue;
                if (st.m_60713_(Blocks.f_50033_)
                    || st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13035_)) continue;
                // Adding 1 puts her on top of the block that was found.
                return new Vec3(x, m.m_123342_() + 1 + spot.y(), z);
            }
        }
        if (!spot.exact()) return new Vec3(x, ground + spot.y(), z);
        double y = frame.oy() + spot.y();
        BlockPos check = BlockPos.m_274561_(x, y, z);
        // Both the feet block and the block above are tested. If either fails, the spot drops to
        // ground height.
        boolean inWall = level.m_8055_(check)
            .m_60828_(level, check) ||
            level.m_8055_(check.m_7494_())
            .m_60828_(level, check.m_7494_());
        return new Vec3(x, inWall ? ground : y, z);
    }

    /** Ids of residents we placed ourselves, so they can be found again. */
    private static final Map<String, UUID> PLACED =
        new ConcurrentHashMap<>();

    /** Places (or re-finds) this piece's residents in loaded chunks. A resident
     *  whose id left the world is placed again. Returns the ones placed now. */
    public static List<Entity> ensure(ServerLevel level, ProcPiece piece) {
        List<Entity> made = new ArrayList<>();
        for (Spot spot : spots(piece)) {
            Vec3 at = position(level, piece.frame, spot);
            BlockPos blockAt = BlockPos.m_274446_(at);
            // Only place residents in loaded chunks.
            if (!VillageDirector.TEST_ALWAYS
                && !level.m_143319_(ChunkPos.m_151388_(blockAt)))
                continue;
            // Starts as the one-block box at the spot, grown by 12, 8 and 12: a 25×17×25 search
            // area.
            AABB near = new AABB(blockAt).m_82377_(12, 8, 12);
            // The frame origin separates two pieces of the same kind, e.g. "yuukaku@100,-40:lady".
            String mark = piece.kind + "@" + piece.frame.ox() + ","
                + piece.frame.oz() + ":" + spot.giver();
            if (spot.giver().equals("urokodaki")) {
                // Any hut master nearby counts; otherwise the one we placed is
                // found by its id, and a spot with neither gets exactly one.
                if (level.m_6443_(MasterEntity.class, near,
                    MasterEntity::isHut).isEmpty() && !alive(level, mark)) {
                    MasterEntity m = ModEntities.UROKODAKI.get().m_20615_(level);
                    // The factory can give null; the spot is skipped and retried next tick.
                    if (m == null) continue;
                    m.setBreathing(Breathing.WATER);
                    m.setHut(true);
                    // Yaw comes from the frame direction, e.g. dir 1 gives 180°.
                    m.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                        piece.frame.dir() * 90F + 90F, 0F);
                    level.m_7967_(m);
                    PLACED.put(mark, m.m_20148_());
                    made.add(m);
                }
                // The hut master never goes through the quest-giver path below.
                continue;
            }
            // The web girl's search box reaches higher.
            List<QuestGiverEntity> here = level.m_6443_(QuestGiverEntity.class,
                spot.giver().equals("web_girl") ? near.m_82377_(0, 12, 0) : near,
                g -> g.giver().equals(spot.giver()));
            // Keep the web girl on her spot: move her back if she stands more
            // than a block away from it.
            if (spot.giver().equals("web_girl"))
                for (QuestGiverEntity g : here)
                    if (g.m_20182_().m_82554_(at) > 1)
                        g.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, g.m_146908_(), 0F);
            // While it is day she is removed on every tick, and her mark is dropped, so a fresh
            // one is placed at night.
            if (spot.giver().equals("web_girl") && level.m_46461_()
                && !VillageDirector.TEST_ALWAYS) {
                // The web girl only appears at night.
                here.forEach(Entity::m_146870_);
                PLACED.remove(mark);
            } else if (here.isEmpty() && !alive(level, mark)) {
                QuestGiverEntity poster = ModEntities.QUEST_GIVER.get().m_20615_(level);
                if (poster == null) continue;
                poster.setup(spot.giver(), QuestGiverEntity.poseOf(spot.giver()));
                poster.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                    level.f_46441_.m_188501_() * 360F, 0F);
                level.m_7967_(poster);
                PLACED.put(mark, poster.m_20148_());
                made.add(poster);
            }
        }
        return made;
    }

    /**
     * False when this mark was never placed, when its entity isn't loaded, or when it is dead.
     */
    static boolean alive(ServerLevel level, String mark) {
        UUID id = PLACED.get(mark);
        if (id == null) return false;
        Entity e = level.m_8791_(id);
        return e != null && e.m_6084_();
    }

    /** Keeps a few thugs (and samurai in the yuukaku) around the yuukaku and
     *  the slum village. */
    public static List<Mob> populate(ServerLevel level, ProcPiece piece) {
        List<Mob> made = new ArrayList<>();
        Frame f = piece.frame;
        BlockPos center = f.pos(0, 0, 0);
        // The district is handled only while its centre chunk is loaded.
        if (!VillageDirector.TEST_ALWAYS
            && !level.m_143319_(ChunkPos.m_151388_(center))) return made;
        RandomSource rnd = level.f_46441_;
        if (piece.kind.equals("yuukaku")) {
            AABB district = new AABB(center).m_82377_(48, 24, 40);
            List<int[]> s = Yuukaku.spots();
            // The caps count every mob of that type in the district, not just ones spawned here.
            // At most one thug and one samurai are added per tick, each with a one-in-two chance.
            if (level.m_45976_(ThugEntity.class, district).size()
                < MAX_THUGS && (VillageDirector.TEST_ALWAYS || rnd.m_188503_(2) == 0)) {
                // Yuukaku.spots() must not be empty, because nextInt(0) throws.
                int[] p = s.get(rnd.m_188503_(s.size()));
                add(made, VillageDirector.spawnAt(level, ModEntities.THUG.get(),
                    f.pos(p[0], 0, p[1]), center, 40));
            }
            if (level.m_45976_(SamuraiEntity.class, district).size()
                < MAX_SAMURAI && (VillageDirector.TEST_ALWAYS || rnd.m_188503_(2) == 0)) {
                int[] p = s.get(rnd.m_188503_(s.size()));
                add(made, VillageDirector.spawnAt(level, ModEntities.SAMURAI.get(),
                    f.pos(p[0], 0, p[1]), center, 40));
            }
        } else if (piece.kind.equals(SlumVillage.KIND)) {
            AABB district = new AABB(center).m_82377_(40, 24, 40);
            if (level.m_45976_(ThugEntity.class, district).size()
                < MAX_SLUM_THUGS && (VillageDirector.TEST_ALWAYS || rnd.m_188503_(2) == 0)) {
                // A random point on a ring 6 to 22 blocks from the centre. The int cast truncates
                // toward zero.
                double ang = rnd.m_188500_() * Math.PI * 2;
                double rad = 6 + rnd.m_188500_() * 16;
                add(made, VillageDirector.spawnAt(level, ModEntities.THUG.get(),
                    f.pos((int) (Math.cos(ang) * rad), 0, (int) (Math.sin(ang) * rad)),
                    center, 34));
            }
        }
        return made;
    }

    private static void add(List<Mob> out, @Nullable Mob m) { if (m != null) out.add(m); }

    public static final int MAX_THUGS = 4;
    public static final int MAX_SAMURAI = 3;
    public static final int MAX_SLUM_THUGS = 3;
}
