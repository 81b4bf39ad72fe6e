/*
 * Keeps generated structures populated while players are near them. Every 200 ticks, the tick
 * handler checks each overworld player it does not skip. Through pieceAt it finds which structure
 * of each kind holds the player's block and passes that piece's frame or seed to a routine for
 * that kind. Each routine skips unloaded areas, counts what already stands in a box around the
 * structure, and spawns only what is missing, mostly on the surface through spawnAt. PLACED is
 * shared by the training-ground and slum routines so the same spot does not get a second NPC while
 * its first is still alive.
 */
package com.quavovia.world.proc;

import com.quavovia.boss.BossEntity;
import com.quavovia.boss.Bosses;
import com.quavovia.data.Breathing;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.npc.SmithEntity;
import com.quavovia.npc.YoriichiEntity;
import com.quavovia.quest.QuestLogic;
import com.quavovia.quest.StructureProgress;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 構造物の定常運営 — プレイヤーの近くにある村・山・訓練場などを定期的に見回り、
 * そこに住む NPC やボスを補充する。
 */
public final class VillageDirector {

    /** 見回りの間隔(tick)。 */
    public static final int INTERVAL = 20 * 10;

    /** 村の剣士の上限(HeroSlayer は数えない)。 */
    public static final int MAX_SLAYERS = 4;

    /** テスト用: 確率やチャンクの読み込み状態の判定を飛ばす。 */
    public static boolean TEST_ALWAYS = false;

    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Runs at END; the remainder 37 picks one tick in each 200-tick window, e.g. ticks 37, 237
        // and 437, so passes are INTERVAL apart.
        if (e.phase == TickEvent.Phase.END && e.getServer().m_129921_() % INTERVAL == 37) {
            MinecraftServer server = e.getServer();
            ServerLevel overworld = server.m_129783_();
            // Structures are checked per player, so two players in the same village run its
            // routine twice in one pass, and each run may spawn again.
            for (ServerPlayer p : overworld.m_6907_()) {
                if (!p.m_6084_() || p.m_5833_()) continue;
                ProcPiece v = pieceAt(overworld, p.m_20183_(), "smith_village");
                if (v != null) smithVillage(overworld, v.frame);
                ProcPiece mtn = pieceAt(overworld, p.m_20183_(), "spider_mountain");
                if (mtn != null) spiderMountain(overworld, mtn.frame, mtn.seed);
                for (String gk : TrainingGround.allKinds()) {
                    ProcPiece gPiece = pieceAt(overworld, p.m_20183_(), gk);
                    // Breathing here comes from the piece's kind and seed, and goes straight to
                    // the Breathing overload rather than the seed-only one.
                    if (gPiece != null) trainingGround(overworld, gPiece.frame,
                            TrainingGround.breathingOf(gPiece.kind, gPiece.seed));
                }
                Residents.tick(overworld, p);
                ProcPiece slum = pieceAt(overworld, p.m_20183_(), "slum_village");
                if (slum != null) slumVillage(overworld, slum.frame);
                ProcPiece ruined = pieceAt(overworld, p.m_20183_(), "old_training_ground");
                if (ruined != null) {
                    QuestLogic.onVisitOldGround(p);
                }
            }
        }
    }

    /** 指定位置にある指定種類の構造の最初の piece。なければ null。 */
    @Nullable
    public static ProcPiece pieceAt(ServerLevel overworld, BlockPos pos, String kind) {
        // An unregistered kind makes the lookup give null, which returns null instead of failing.
        // Only the first piece of the start at pos is considered, and it must be a ProcPiece.
        Structure structure = overworld.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_7745_(new ResourceLocation("quavovia", kind));
        if (structure == null) return null;
        StructureStart start = overworld.m_215010_()
                .m_220494_(pos, structure);
        if (!start.m_73603_() || start.m_73602_().isEmpty()
                || !(start.m_73602_().get(0) instanceof ProcPiece pp)) return null;
        return pp;
    }

    /**
     * 鍛冶村1つを整える: 余った鍛冶師を消し、剣士が上限未満なら確率で一人湧かせる。
     * 新しく湧いた剣士を返す。
     */
    public static List<Mob> smithVillage(ServerLevel overworld, Frame frame) {
        List<Mob> spawned = new ArrayList<>();
        BlockPos root = frame.pos(0, 0, 0);
        // Nothing spawns unless the chunk holding the frame origin is loaded; TEST_ALWAYS bypasses
        // this.
        if (!TEST_ALWAYS && !overworld.m_143319_(ChunkPos.m_151388_(root))) return spawned;
        AABB box = new AABB(root).m_82377_(40.0, 24.0, 40.0);
        RandomSource rng = overworld.f_46441_;

        // 鍛冶師は一人だけ残す
        List<int[]> slots = SmithVillage.spots();
        List<SmithEntity> present = overworld.m_45976_(SmithEntity.class, box);
        // Starts at index 1, so the first smith the search returns is kept and every other one in
        // the box is discarded; with zero or one smith nothing happens.
        for (int i = 1; i < present.size(); i++) present.get(i).m_146870_();

        // HeroSlayerEntity is left out of the count, so heroes never hold the village at its
        // MAX_SLAYERS cap.
        long slayers = overworld.m_6443_(SlayerNpcEntity.class, box,
                e -> !(e instanceof HeroSlayerEntity)).size();

        // With fewer than four counted slayers, a roll of 0 out of 3 adds at most one slayer per
        // call, so a village at three reaches four but not five in one call.
        if (slayers < MAX_SLAYERS && (TEST_ALWAYS || rng.m_188503_(3) == 0)) {
            var types = new EntityType[]{
                    ModEntities.SLAYER_ROOKIE.get(), ModEntities.SLAYER_BREATHER.get(),
                    ModEntities.SLAYER_FEMALE.get(), ModEntities.SLAYER_VETERAN.get()};
            @SuppressWarnings("unchecked")
            EntityType<SlayerNpcEntity> type = (EntityType<SlayerNpcEntity>) types[rng.m_188503_(types.length)];
            int[] spot = slots.get(rng.m_188503_(slots.size()));
            // The spot is in frame coordinates, the leash is 36 around the village origin, and
            // spawnAt replaces the spot's y with surface height.
            SlayerNpcEntity slayer = spawnAt(overworld, type, frame.pos(spot[0], 0, spot[1]), frame.pos(0, 0, 0), 36);
            if (slayer != null) spawned.add(slayer);
        }
        return spawned;
    }

    /**
     * 蜘蛛山を整える: 夜のあいだ、いない蜘蛛の一家を確率で湧かせ、累の家がまだ
     * 攻略されていなければ累も置く。新しく湧いたボスを返す。
     */
    public static List<Mob> spiderMountain(ServerLevel overworld, Frame frame, long seed) {
        List<Mob> spawned = new ArrayList<>();
        BlockPos root = frame.pos(0, 0, 0);
        // Does nothing while the level reports day or the origin chunk is unloaded; TEST_ALWAYS
        // bypasses both.
        if (!TEST_ALWAYS && (overworld.m_46461_() || !overworld.m_143319_(ChunkPos.m_151388_(root)))) {
            return spawned;
        }
        AABB box = new AABB(root).m_82377_(36.0, 30.0, 36.0);
        RandomSource rng = overworld.f_46441_;
        for (EntityType<? extends BossEntity> type : List.<EntityType<? extends BossEntity>>of(
                ModEntities.SPIDER_MOTHER.get(), ModEntities.SPIDER_FATHER.get(),
                ModEntities.SPIDER_SON.get(), ModEntities.SPIDER_SISTER.get())) {
            // With TEST_ALWAYS off, a type is skipped if one is already in the box, or else on two
            // rolls out of three; the roll is drawn only when the type is absent. With TEST_ALWAYS
            // on, neither check applies, so each pass adds all four.
            if (!TEST_ALWAYS && !overworld.m_142425_(type, box, e -> true).isEmpty()
                    || !TEST_ALWAYS && rng.m_188503_(3) != 0) {
                continue;
            }
            // 中心から8〜24マスの輪のどこか
            double angle = rng.m_188500_() * Math.PI * 2.0;
            // Angle is uniform around the circle and distance falls in 8..24. The int casts
            // truncate toward zero, so angle 0 with distance 10.7 gives frame offset (10, 0, 0).
            double dist = 8.0 + rng.m_188500_() * 16.0;
            BossEntity boss = spawnAt(overworld, type,
                    frame.pos((int) (Math.cos(angle) * dist), 0, (int) (Math.sin(angle) * dist)), root, 30);
            if (boss != null) spawned.add(boss);
        }
        // The clear-progress key is the chunk holding the frame origin, packed into a long; origin
        // x = 100, z = -20 gives chunk (6, -2).
        long key = new ChunkPos(frame.ox() >> 4, frame.oz() >> 4).m_45588_();
        // Rui needs a house for this seed, an uncleared key, no Rui already in the box and a roll
        // of 0 out of 3; TEST_ALWAYS drops the last two.
        if (SpiderMountain.hasRuiHouse(seed)
                && !StructureProgress.get(overworld.m_7654_()).isCleared("spider_mountain", key)
                && (TEST_ALWAYS || overworld.m_45976_(Bosses.Rui.class, box).isEmpty())
                && (TEST_ALWAYS || rng.m_188503_(3) == 0)) {
            Bosses.Rui rui = spawnAt(overworld, ModEntities.RUI.get(),
                    frame.pos(SpiderMountain.HOUSE[0] - 4, 0, SpiderMountain.HOUSE[1]), root, 30);
            if (rui != null) {
                // Ties the new Rui to this mountain's kind, frame and seed.
                rui.setHome("spider_mountain", frame, seed);
                spawned.add(rui);
            }
        }
        return spawned;
    }

    @Nullable
    public static MasterEntity trainingGround(ServerLevel overworld, Frame frame, long seed) {
        // Derives breathing from the seed alone and then shares every check with the Breathing
        // overload.
        return trainingGround(overworld, frame, TrainingGround.breathingOf(seed));
    }

    /** 呼吸に応じた師を作る(まだ世界には置かない)。 */
    @Nullable
    public static MasterEntity newMaster(ServerLevel overworld, Breathing b) {
        // WATER and THUNDER get their own entity types, and every other breathing falls back to
        // the generic master type.
        EntityType<? extends MasterEntity> t = b == Breathing.WATER
                ? ModEntities.UROKODAKI.get()
                : b == Breathing.THUNDER ? ModEntities.JIGORO.get() : ModEntities.MASTER.get();
        MasterEntity m = t.m_20615_(overworld);
        // Breathing is set only when creation succeeded; a null is handed back to the caller.
        if (m != null) m.setBreathing(b);
        return m;
    }

    /** 訓練場に師が一人もいなければ置く。日と月の呼吸には師を置かない。 */
    @Nullable
    public static MasterEntity trainingGround(ServerLevel overworld, Frame frame, Breathing b) {
        if (b == Breathing.SUN || b == Breathing.MOON) {
            return null;
        }
        BlockPos root = frame.pos(
                TrainingGround.MASTER_SPOT[0], 0, TrainingGround.MASTER_SPOT[1]);
        if (!TEST_ALWAYS && !overworld.m_143319_(ChunkPos.m_151388_(root))) return null;
        // Any MasterEntity within 24 horizontally and 12 vertically of the spot blocks placement,
        // whatever its breathing.
        if (!overworld.m_45976_(MasterEntity.class,
                new AABB(root).m_82377_(24.0, 12.0, 24.0)).isEmpty()) return null;
        // Also catches a master placed here earlier that has walked out of the box: if its
        // recorded UUID still resolves to a live entity, no new master is made.
        UUID prev = PLACED.get(root.m_121878_());
        Entity pe = prev == null ? null : overworld.m_8791_(prev);
        if (pe != null && pe.m_6084_()) return null;   // 同じ場所に同じ師を二重にしない

        MasterEntity m = newMaster(overworld, b);
        if (m == null) return null;
        int gy = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                root.m_123341_(), root.m_123343_());
        // Yaw is frame.dir() * 90 - 90, so dir 0 faces -90 degrees, dir 1 faces 0 and dir 2 faces
        // 90.
        m.m_7678_(root.m_123341_() + 0.5, gy, root.m_123343_() + 0.5, frame.dir() * 90.0F - 90.0F, 0.0F);
        // The UUID is recorded after the entity is added, replacing any earlier entry for this
        // spot.
        overworld.m_7967_(m); PLACED.put(root.m_121878_(), m.m_20148_());
        return m;
    }

    /** 置き場所(BlockPos の long 値)ごとに、そこへ置いた NPC の UUID。 */
    private static final Map<Long, UUID> PLACED = new ConcurrentHashMap<>();

    /** 貧民街に縁壱がいなければ置く。 */
    @Nullable
    public static YoriichiEntity slumVillage(ServerLevel overworld, Frame frame) {
        // Unlike the other routines, this uses the full x, y and z from SlumVillage.YORIICHI, and
        // the y is kept as given instead of coming from the heightmap.
        BlockPos root = frame.pos(
                SlumVillage.YORIICHI[0], SlumVillage.YORIICHI[1], SlumVillage.YORIICHI[2]);
        if (!TEST_ALWAYS && !overworld.m_143319_(ChunkPos.m_151388_(root))) return null;
        // A wider box than the training ground's, at 40 horizontally and 16 vertically.
        if (!overworld.m_45976_(YoriichiEntity.class,
                new AABB(root).m_82377_(40.0, 16.0, 40.0)).isEmpty()) return null;
        UUID prev = PLACED.get(root.m_121878_());
        Entity pe = prev == null ? null : overworld.m_8791_(prev);
        if (pe != null && pe.m_6084_()) return null;
        YoriichiEntity y = ModEntities.YORIICHI.get().m_20615_(overworld);
        if (y == null) return null;
        // Facing is fixed at yaw 0, with no random turn.
        y.m_7678_(root.m_123341_() + 0.5, root.m_123342_(), root.m_123343_() + 0.5, 0.0F, 0.0F);
        overworld.m_7967_(y); PLACED.put(root.m_121878_(), y.m_20148_());
        return y;
    }

    /** 地表の高さに mob を湧かせ、home の周り leash マスに行動範囲を縛る。 */
    @Nullable
    static <T extends Mob> T spawnAt(ServerLevel overworld, EntityType<T> type, BlockPos pos, BlockPos home, int leash) {
        // Only pos's x and z are used; height comes from the MOTION_BLOCKING_NO_LEAVES heightmap,
        // so a mob placed under trees lands at the top of the blocks that heightmap counts.
        int gy = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                pos.m_123341_(), pos.m_123343_());
        T m = type.m_20615_(overworld);
        if (m == null) return null;
        m.m_7678_(pos.m_123341_() + 0.5, gy, pos.m_123343_() + 0.5,
                overworld.f_46441_.m_188501_() * 360.0F, 0.0F);
        // Setup with MobSpawnType.EVENT runs before the mob joins the level, and home and leash
        // are also set before adding.
        m.m_6518_(overworld, overworld.m_6436_(pos), MobSpawnType.EVENT, null, null);
        m.m_21446_(home, leash);   // 行動範囲をここに縛る
        overworld.m_7967_(m);
        return m;
    }

    private VillageDirector() {}
}
