package com.quavovia.debug;

import com.quavovia.boss.BossDirector;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.Bosses;
import com.quavovia.boss.CastleProgress;
import com.quavovia.boss.CastleRooms;
import com.quavovia.boss.MuzanEntity;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerLogic;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

/**
 * Each check result is ANDed into ok, so a failed step is reported but every later step still runs
 * and reports too.
 */
public final class SelfTest {

    /**
     * Runs the boss stage against the live server: builds an arena near world spawn, checks every
     * boss kind, fight scenario, wild lower moon and the castle flow, then resets progress and
     * time. Returns true only if every check passed.
     */
    private static boolean testStage9b(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        CastleProgress prog = CastleProgress.get(server);
        // Resets progress first so slain flags left by earlier runs cannot make the later "chamber
        // cleared" checks pass on their own.
        prog.reset();
        BlockPos spawn = level.m_220360_();
        BlockPos base = ModCommands.findSafeSpawn(level, spawn.m_123341_() - 14, spawn.m_123343_() - 14);
        // Prepares a 21 by 21 pad (dx and dz from -10 to 10): one block under each column and six
        // blocks above it replaced.
        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                BlockPos floor = base.m_7918_(dx, -1, dz);
                level.m_46597_(floor, Blocks.f_50069_.m_49966_());
                for (int dy = 1; dy <= 6; dy++)
                    level.m_46597_(floor.m_6630_(dy), Blocks.f_50016_.m_49966_());
            }
        // The search box reaches 40 blocks past the base block on every side, well beyond the pad,
        // so things summoned off the pad are still found for cleanup.
        AABB arena = new AABB(base).m_82400_(40);

        // 1) Registration, stats, kill points, GeckoLib models.
        List<String> bad = new ArrayList<>();
        for (BossKind k : BossKind.values()) {
            EntityType<? extends BossEntity> type = BossDirector.typeOf(k);
            BossEntity b = type.m_20615_(level);
            if (b == null) {
                bad.add(k.id() + ":create");
                continue;
            }
            if (Math.abs(b.m_21233_() - k.health) > 0.01) bad.add(k.id() + ":hp");
            int pts = ModTags.killPoints(b);
            // Expected points by rank, tested in this order: upper moon 60, lower moon 15,
            // mid-boss 8, anything else 1.
            int expect = k.isUpperMoon() ? 60 : k.isLowerMoon() ? 15 : k.midBoss() ? 8 : 1;
            if (pts != expect) bad.add(k.id() + ":points=" + pts);
            String m = b.modelName();
            // Model and texture are looked up on the classpath by modelName, so renaming a model
            // means renaming both files.
            if (SelfTest.class.getResource("/assets/quavovia/geo/" + m + ".geo.json") == null)
                bad.add(k.id() + ":geo");
            if (SelfTest.class.getResource("/assets/quavovia/textures/entity/" + m + ".png") == null)
                bad.add(k.id() + ":texture");
            b.m_146870_();
        }
        ok &= check(out, bad.isEmpty() && SelfTest.class
                        .getResource("/assets/quavovia/animations/boss.animation.json") != null,
                "all " + BossKind.values().length + " bosses registered with stats, tags (15/60 points) and GeckoLib models " + bad);

        // 2) Every technique runs on a real target — direct hits land at once,
        // the rest are telegraphed.
        List<String> failed = new ArrayList<>();
        // total counts techniques that returned without throwing. immediate counts those that hurt
        // or killed the dummy during the call. The rest count as telegraphed, not as failures.
        int immediate = 0, total = 0;
        for (BossKind k : BossKind.values()) {
            BossEntity b = BossDirector.typeOf(k).m_20615_(level);
            b.m_21557_(true);
            b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
            level.m_7967_(b);
            for (int id = 0; id < b.attackCount(); id++) {
                // The Hantengu clone is run through variants 0 to 3, so each of its attack ids
                // runs four times. Every other kind runs each id once.
                for (int v = 0; v < (k == BossKind.HANTENGU_CLONE ? 4 : 1); v++) {
                    if (k == BossKind.HANTENGU_CLONE) b.setVariant(v);
                    Zombie dummy = EntityType.f_20501_.m_20615_(level);
                    dummy.m_21557_(true);
                    // The boss is moved back to the base before every attempt, so one technique
                    // cannot shift where the next one starts. The dummy stands 3 blocks away on z.
                    b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
                    dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
                    level.m_7967_(dummy);
                    b.m_6710_(dummy);
                    float h = dummy.m_21223_();
                    try {
                        b.performAttack(id, dummy);
                        total++;
                        if (dummy.m_21223_() < h || !dummy.m_6084_()) immediate++;
                    } catch (Throwable t) {
                        failed.add(k.id() + "#" + id + ":" + t);
                    }
                    dummy.m_146870_();
                }
            }
            b.m_146870_();
        }
        // clear whatever the techniques summoned during the test
        for (Mob e : level.m_6443_(
                Mob.class, arena,
                e -> e instanceof CaveSpider
                        || e instanceof Silverfish
                        || e instanceof DemonEntity
                        || e instanceof BossEntity))
            e.m_146870_();
        ok &= check(out, failed.isEmpty(), "every boss technique runs (" + total
                + " techniques, " + immediate + " hit at once, the rest are telegraphed) " + failed);

        // 3) Fight scenarios — nichirin, pairs, clones, phases.
        FakePlayer slayer = FakePlayerFactory.getMinecraft(level);
        SlayerData d = ModCapabilities.get(slayer).resolve().orElse(null);
        d.resetAll();
        SlayerLogic.applyChoice(d, Faction.SLAYER, Family.TOMIOKA, null);
        d.setPassedSelection(true);
        slayer.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() - 3.5, 0, 0);
        slayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

        // Upper moon: ordinary steel bounces, nichirin cuts.
        Bosses.Akaza akaza = ((EntityType<Bosses.Akaza>) ModEntities.AKAZA.get()).m_20615_(level);
        akaza.m_21557_(true);
        akaza.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(akaza);
        float a0 = akaza.m_21223_();
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
        float fist = a0 - akaza.m_21223_();
        slayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ModItems.NICHIRIN_SWORD.get()));
        akaza.f_19802_ = 0;
        float a1 = akaza.m_21223_();
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
        float blade = a1 - akaza.m_21223_();
        // The same 20-point hit must deal under 3.5 bare-handed and over 10 with the nichirin
        // sword.
        ok &= check(out, fist < 3.5 && blade > 10,
                "upper moons shrug off ordinary hits (" + fist + ") but not nichirin (" + blade + ")");

        // Akaza falls (Hashira path).
        int pointsBefore = d.killPoints();
        akaza.f_19802_ = 0;
        akaza.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        // Akaza is expected to add exactly the 60 upper-moon points from section 1.
        ok &= check(out, !akaza.m_6084_() && prog.upperMoonSlain(3)
                        && d.killPoints() == pointsBefore + 60 && d.upperMoonSlain(),
                "slaying Akaza: +60 points, upper moon slain (Hashira path), chamber 3 cleared");

        // Daki & Gyutaro — cutting Daki alone downs her until she revives at
        // half health; cutting both kills the pair.
        List<BossEntity> pair = Bosses.UpperSix.spawnPair(level, Vec3.m_82539_(base));
        Bosses.UpperSix daki = (Bosses.UpperSix) pair.get(0);
        Bosses.UpperSix gyu = (Bosses.UpperSix) pair.get(1);
        daki.m_21557_(true);
        gyu.m_21557_(true);
        daki.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        boolean downed = daki.m_6084_() && daki.isDowned();
        // revive is called directly rather than waited for. Health must then be within 1 of half
        // the maximum.
        daki.revive();
        boolean revived = daki.m_6084_() && !daki.isDowned()
                && Math.abs(daki.m_21223_() - daki.m_21233_() * 0.5f) < 1.0f;
        daki.f_19802_ = 0;
        daki.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        gyu.f_19802_ = 0;
        // Gyutaro is cut last. Only after both have been cut is the pair expected to be dead.
        gyu.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);    // last of the pair
        ok &= check(out, downed && revived,
                "cutting only Daki: she falls, then revives at half health");
        ok &= check(out, !daki.m_6084_() && !gyu.m_6084_() && prog.upperMoonSlain(0),
                "cutting both: Daki and Gyutaro die together, chamber 6 cleared");

        // Hantengu — split, immortal clones, body kill.
        Bosses.Hantengu han = ((EntityType<Bosses.Hantengu>) ModEntities.HANTENGU.get()).m_20615_(level);
        han.m_21557_(true);
        han.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(han);
        han.split(0, 1, 2, 3);
        List<Bosses.HantenguClone> clones = han.clones();
        boolean cloneSurvives = false;
        if (!clones.isEmpty()) {
            Bosses.HantenguClone c = clones.get(0);
            c.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
            // A 9999 hit must leave the clone alive but downed.
            cloneSurvives = c.m_6084_() && c.isDowned();
        }
        han.f_19802_ = 0;
        han.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
        // The clone list was taken before the body was cut, so it still holds the clone entities
        // to test.
        boolean clonesGone = clones.stream().noneMatch(Entity::m_6084_);
        ok &= check(out, clones.size() == 4 && cloneSurvives,
                "Hantengu splits into 4 clones that cannot be killed (" + clones.size() + ")");
        ok &= check(out, !han.m_6084_() && clonesGone && prog.upperMoonSlain(2),
                "cutting Hantengu's real body ends all clones, chamber 4 cleared");

        // Kokushibo phase 2 below half health.
        Bosses.Kokushibo koku = ((EntityType<Bosses.Kokushibo>) ModEntities.KOKUSHIBO.get()).m_20615_(level);
        koku.m_21557_(true);
        koku.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(koku);
        // 40% of max health is below the 50% threshold. secondTick is called directly so the phase
        // is evaluated without waiting.
        koku.m_21153_(koku.m_21233_() * 0.4f);
        koku.secondTick();
        ok &= check(out, koku.phase2(), "Kokushibo enters phase 2 below 50% (longer blade)");
        koku.m_146870_();

        // Doma summons two crystal maidens.
        Bosses.Doma doma = ((EntityType<Bosses.Doma>) ModEntities.DOMA.get()).m_20615_(level);
        doma.m_21557_(true);
        doma.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0, 0);
        level.m_7967_(doma);
        Zombie z2 = EntityType.f_20501_.m_20615_(level);
        z2.m_21557_(true);
        z2.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0, 0);
        level.m_7967_(z2);
        // Attack id 3 is expected to be Doma's summon, since the check wants exactly two dolls
        // afterwards.
        doma.performAttack(3, z2);
        int dolls = doma.dolls();
        ok &= check(out, dolls == 2, "Doma summons two crystal maidens (" + dolls + ")");
        for (Bosses.DomaDoll dd : level.m_45976_(Bosses.DomaDoll.class, arena)) dd.m_146870_();
        doma.m_146870_();
        z2.m_146870_();

        // 4) Wild lower moons: night-time roam near the slayer, sunrise flight.
        level.m_8615_(18000L);
        // While ENMU is the tracked wild lower moon, a second attempt with RUI must return null.
        BossEntity low = BossDirector.trySpawnLowerMoon(slayer, BossKind.ENMU);
        ok &= check(out, low != null && low.m_20148_().equals(prog.wildLowerMoon())
                        && BossDirector.trySpawnLowerMoon(slayer, BossKind.RUI) == null,
                "a wild lower moon appears near the slayer at night (one at a time)");
        if (low != null) {
            low.flee();
            ok &= check(out, low.m_213877_() && prog.wildLowerMoon() == null,
                    "lower moons flee from sunlight");
        }

        // 5) Full infinity castle flow: chambers, six upper moons, Nakime, Muzan.
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        // TEST_PLAYERS is cleared in finally, even if the castle flow throws.
        NakimeEntity.TEST_PLAYERS = List.of(slayer);   // treat the fake as the only slayer
        try {
        // Reset again, because the fight scenarios above already marked upper moons as slain.
        prog.reset();
        slayer.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 2, spawn.m_123343_() + 0.5, 0, 0);
        boolean in = InfinityCastle.enter(slayer, d);
        // Every other chamber already cleared — only Doma stands in chamber 2.
        var ch = InfinityCastle.Chamber.UPPER_2;
        // Marks chambers slain by ordinal, so Chamber order must match the upperMoonSlain indices.
        for (var c2 : InfinityCastle.Chamber.values())
            if (c2 != ch) prog.setUpperMoonSlain(c2.ordinal());
        // Teleport into the Doma room: Doma summons on room entry.
        var maze = InfinityMaze.of(castle);
        var rooms = CastleRooms.get(castle);
        rooms.reset();
        var bossRoom = maze.nearestBoss(InfinityCastle.STAGE,
                k -> maze.lowerMoonRoom(maze.macro(k)), 8);
        BlockPos rc = bossRoom.center();
        // force-load the room's chunks and tick until its entities are loaded
        for (int cx = -1; cx <= 0; cx++)
            for (int cz = -1; cz <= 0; cz++)
                castle.m_8602_((rc.m_123341_() >> 4) + cx, (rc.m_123343_() >> 4) + cz, true);
        castle.m_7726_().m_201698_(() -> true, false);
        // Ticks at most 100 times with a 10 ms sleep each, about one second, until entities in the
        // center chunk are loaded. The outcome is only logged as INFO and is not checked.
        for (int i = 0; i < 100 && !castle.m_143319_(ChunkPos.m_151388_(rc)); i++) {
            castle.m_7726_().m_201698_(() -> true, true);
            castle.m_8793_(() -> true);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        out.add("INFO doma room entities loaded: " + castle.m_143319_(ChunkPos.m_151388_(rc)));
        slayer.m_7678_(rc.m_123341_() + 0.5, rc.m_123342_(), rc.m_123343_() + 2.5, 0, 0);
        // Cleared before each castleTick so the list holds only what that one tick summoned.
        BossDirector.lastRoomBosses = List.of();
        BossDirector.castleTick(server);
        var insts = new ArrayList<>(BossDirector.chamberBosses(castle, ch));
        // Combines the chamber query with the tick's live summons, without duplicates. Exactly one
        // boss, Doma, must result.
        for (var b : BossDirector.lastRoomBosses) if (!insts.contains(b) && b.m_6084_()) insts.add(b);
        BossDirector.lastRoomBosses = List.of();
        BossDirector.castleTick(server);
        // A second tick with the slayer still in the room must summon nothing.
        boolean noSecond = BossDirector.lastRoomBosses.isEmpty();
        ok &= check(out, in && insts.size() == 1
                        && insts.get(0).kind() == BossKind.DOMA && noSecond,
                "entering Upper Moon 2's chamber summons Doma (once)");
        // Marks all six upper moons slain, which the Nakime check below requires.
        prog.completeUpperMoons();

        // Nakime at the stage; a genuine PLAYER attack resists, the sword cuts.
        BlockPos stage = InfinityCastle.STAGE;
        for (int cx = -1; cx <= 0; cx++)
            for (int cz = -1; cz <= 0; cz++) castle.m_8602_(cx, cz, true);
        castle.m_7726_().m_201698_(() -> true, false);
        slayer.m_7678_(stage.m_123341_() + 0.5, stage.m_123342_(), stage.m_123343_() + 0.5, 0, 0);
        BossDirector.lastCastleNakime = null;
        BossDirector.castleTick(server);
        NakimeEntity cn = BossDirector.lastCastleNakime;
        ok &= check(out, cn != null && cn.isCastleMode()
                        && Math.abs(cn.m_21233_() - 400.0f) < 0.01f,
                "after all six upper moons, Nakime (400 hp) appears on the castle stage");
        if (cn != null) {
            cn.m_21557_(true);
            float c0 = cn.m_21223_();
            slayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            cn.m_6469_(level.m_269111_().m_269075_(slayer), 20.0f);
            // Uses the same bare-hand threshold of 3.5 as the upper-moon check.
            boolean resists = c0 - cn.m_21223_() < 3.5;
            slayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack((ItemLike) ModItems.NICHIRIN_SWORD.get()));
            cn.f_19802_ = 0;
            cn.m_6469_(level.m_269111_().m_269075_(slayer), 9999.0f);
            // The collapse must have moved the slayer back to the overworld level.
            boolean out1 = slayer.m_9236_() == level;     // back to the overworld
            ok &= check(out, resists && !cn.m_6084_() && prog.castleNakimeSlain() && out1,
                    "slaying castle Nakime collapses the castle and drops slayers back outside");
            ok &= check(out, BossDirector.chamberBosses(castle, ch).isEmpty(),
                    "the collapse clears the remaining bosses");
            // Muzan should appear beside the slayer in the overworld at deep night.
            MuzanEntity mz = BossDirector.lastMuzan;
            out.add("INFO muzan after collapse: " + (mz == null ? "null"
                    : "removed=" + mz.m_213877_() + " dim=" + mz.m_9236_().m_46472_().m_135782_()
                    + " dist=" + String.format("%.1f", mz.m_20270_(slayer))
                    + " slayerDim=" + slayer.m_9236_().m_46472_().m_135782_())
                    + " time=" + Math.floorMod(level.m_46468_(), 24000L)
                    + " muzanSlain=" + prog.muzanSlain());
            // Muzan must be present in the overworld within 24 blocks of the slayer, with the time
            // of day exactly 18000.
            ok &= check(out, mz != null && !mz.m_213877_() && mz.m_9236_() == level
                            && mz.m_20270_(slayer) < 24
                            && Math.floorMod(level.m_46468_(), 24000L) == 18000,
                    "Muzan appears beside the slayers outside and deep night falls");
            if (mz != null) mz.m_146870_();
        }
        } catch (Throwable t) {
            // Any exception fails the castle checks, but the finally block and the tidy-up below
            // still run.
            ok &= check(out, false, "castle boss flow threw " + t);
        } finally {
            NakimeEntity.TEST_PLAYERS = null;
            if (castle != null)
                for (int cx = -1; cx <= 0; cx++)
                    for (int cz = -1; cz <= 0; cz++) castle.m_8602_(cx, cz, false);
        }
        // Tidy up: bring the slayer back if the castle flow left them elsewhere.
        if (slayer.m_9236_() != level)
            slayer.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_() + 2, spawn.m_123343_() + 0.5, 0, 0);
        // Leaves progress and slayer data reset, the fake player's inventory cleared and the time
        // of day at 6000.
        prog.reset();
        d.resetAll();
        slayer.m_150109_().m_6211_();
        level.m_8615_(6000L);
        return ok;
    }

}
