package com.quavovia.debug;
import com.quavovia.boss.BossDirector;
import com.quavovia.boss.BossEntity;
import com.quavovia.boss.BossKind;
import com.quavovia.boss.CastleRooms;
import com.quavovia.boss.CastleTraps;
import com.quavovia.boss.NakimeEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.form.FormScheduler;
import com.quavovia.registry.ModDimensions;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class SelfTest {

    /**
     * Stage 35: the endless maze is deterministic, a generated chunk is sealed, a floor trap drops
     * the player into an upper-moon room that locks until its boss is slain, and ordinary demons
     * spawn in the corridors.
     */
    private static boolean testStage35(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        if (castle == null) return check(out, false, "maze castle dimension exists");
        InfinityMaze maze = InfinityMaze.of(castle);
        // The maze spans y 16 to 183 (TOP is exclusive, 184). LH is the level height, so the
        // entrance level searched below sits at 16 + 12 * 4 + 1 = 65.
        final int Y0 = 16, TOP = 16 + 168, LH = 12;

        // 1. an endless, deterministic maze
        java.util.Random rr = new java.util.Random(7);
        boolean same = true;
        int opens = 0;
        for (int i = 0; i < 3000; i++) {
            // Samples x and z in [-2000, 1999] and y in [16, 183]. With 3000 samples, opens > 150
            // asks for over 5% open cells.
            int x = rr.nextInt(4000) - 2000, y = Y0 + rr.nextInt(TOP - Y0), z = rr.nextInt(4000) - 2000;
            boolean a = maze.open(x, y, z);
            // A maze built afresh through InfinityMaze.of from castle.m_7328_() must answer every
            // sample exactly as the cached maze does, so maze openness cannot depend on instance
            // state.
            same &= a == InfinityMaze.of(castle.m_7328_()).open(x, y, z);
            if (a) opens++;
        }
        ok &= check(out, same && opens > 150, "the maze is endless and deterministic (" + opens + "/3000 samples open)");

        // 2. a generated chunk is fully enclosed: no carved cell leaks to the void
        int cx0 = 5, cz0 = 7;
        castle.m_6325_(cx0, cz0); // fire FULL generation
        // The leak check below reads one block past the chunk edge, so the whole 3x3 ring of
        // chunks is loaded as well. Otherwise neighbour reads at the borders would hit chunks that
        // were never generated.
        for (int dx = -1; dx <= 1; dx++) { // load the surrounding chunks too
            for (int dz = -1; dz <= 1; dz++) castle.m_6325_(cx0 + dx, cz0 + dz);
        }
        int checked = 0;
        int leaks = 0;
        int blocked = 0;
        // Chunk (5, 7) covers x 80 to 95 and z 112 to 127.
        for (int x = cx0 * 16; x < cx0 * 16 + 16; x++) {
            for (int z = cz0 * 16; z < cz0 * 16 + 16; z++) {
                for (int y = Y0; y < TOP; y++) {
                    if (!maze.open(x, y, z)) continue;
                    checked++;
                    BlockState st = castle.m_8055_(new BlockPos(x, y, z));
                    // An open cell may hold only air or the one block allowed here.
                    if (!(st.m_60795_() || st.m_60713_(Blocks.f_50681_))) blocked++; // an open cell must stay passable
                    int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
                    for (int[] d : dirs) {
                        int nx = x + d[0], ny = y + d[1], nz = z + d[2];
                        // A hole is a neighbour outside the maze that is still air.
                        if (!maze.open(nx, ny, nz) && castle.m_8055_(new BlockPos(nx, ny, nz)).m_60795_()) leaks++;
                    }
                }
            }
        }
        ok &= check(out, checked > 0 && blocked == 0 && leaks == 0,
                "a generated chunk is fully enclosed (" + checked + " open blocks, " + blocked
                        + " blocked, " + leaks + " holes to the void)");

        // 3. entering stands on Nakime's stage; a fall opens a floor and seals a room
        FakePlayer p = FakePlayerFactory.get(server.m_129783_(), new GameProfile(UUID.randomUUID(), "krds_maze"));
        SlayerData data = ModCapabilities.get(p).resolve().orElse(null);
        if (data == null) return check(out, false, "maze player has data");
        data.resetAll();
        data.setFaction(com.quavovia.data.Faction.SLAYER);
        // Must be reset to null in the finally block, or later stages would still see this fake
        // player.
        NakimeEntity.TEST_PLAYERS = List.of(p);
        // Every chunk forced below is recorded here so the finally block can release it, even if a
        // check returns early.
        List<long[]> forced = new java.util.ArrayList<>();
        try {
            boolean in = InfinityCastle.enter(p, data);
            ok &= check(out, in && p.m_9236_() == castle
                            && castle.m_8055_(p.m_20183_().m_7495_()).m_60804_(castle, p.m_20183_().m_7495_()),
                    "biwa / pull lands on Nakime's stage in the endless castle");

            // find a floor cell in an open corridor of the entrance level that is NOT a room
            BlockPos spot = null;
            // Up to 40 tries. Spots inside a macro room are rejected so the fall starts in a plain
            // corridor.
            for (int i = 0; i < 40 && spot == null; i++) {
                BlockPos s = maze.randomSpot(castle, new BlockPos(150, Y0 + LH * 4 + 1, 150), castle.f_46441_, 60, 0, true, false);
                if (s != null && maze.macroAt(s) == null) spot = s;
            }
            if (spot == null) return check(out, false, "found a corridor spot");
            p.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);

            // 3a. the fall opens a real floor and lands in an upper-moon room
            CastleRooms rooms = CastleRooms.get(castle);
            rooms.reset();
            BlockPos floor = spot.m_7495_();
            BlockState floorState = castle.m_8055_(floor);
            // floorState was captured before triggering so the restore can be compared against it.
            boolean trig = CastleTraps.trigger(p, castle, castle.m_46467_());
            boolean holed = castle.m_8055_(floor).m_60795_();
            boolean falling = CastleTraps.isFalling(p);
            CastleTraps.landNow(p, castle); // skip the wait for the test
            InfinityMaze.Macro room = maze.macroAt(p.m_20183_());
            ok &= check(out, trig && holed && falling
                            && room != null && room.kind() == 4
                            && p.m_21023_(MobEffects.f_19591_)
                            && room.interior().m_82390_(p.m_20182_()),
                    "the floor opens under the slayer, who falls into an upper-moon room ("
                            + (room == null ? "none" : room.center().m_123344_()) + ")");
            // Restores at a time 101 ticks after the trigger. The floor must then equal the state
            // captured before the fall.
            CastleTraps.restore(castle, castle.m_46467_() + 100L + 1);
            ok &= check(out, castle.m_8055_(floor).equals(floorState), "the opened floor closes again");

            // 3b. entering a room shuts the fusuma and calls the room's boss
            if (room != null) {
                // keep the room's chunks forced so the boss can spawn in them
                int bx = room.x() * 2, bz = room.z() * 2;
                for (int a = 0; a <= 1; a++) for (int b = 0; b <= 1; b++) {
                    castle.m_8602_(bx + a, bz + b, true);
                    forced.add(new long[]{bx + a, bz + b});
                }
                // process the new tickets, then tick until the room's entities are loaded
                castle.m_7726_().m_201698_(() -> true, false);
                BlockPos c = room.center();
                // Bounded to 100 rounds of 10 ms each, so the wait is about one second at most.
                for (int i = 0; i < 100 && !castle.m_143319_(ChunkPos.m_151388_(c)); i++) {
                    castle.m_7726_().m_201698_(() -> true, true);
                    castle.m_8793_(() -> true);
                    try { Thread.sleep(10); } catch (InterruptedException ignored) { }
                }
                out.add("INFO room entities loaded: " + castle.m_143319_(ChunkPos.m_151388_(c)));
                // then go stand in that very room
                p.m_7678_(c.m_123341_() + 0.5, c.m_123342_(), c.m_123343_() + 3.5, 0f, 0f);
                // Cleared first so the fallback below only sees bosses spawned by the next
                // castleTick.
                BossDirector.lastRoomBosses = java.util.List.of();
                out.add("INFO room check: " + BossDirector.why(castle, p));
                BossDirector.castleTick(server);
                out.add("INFO after tick: " + BossDirector.why(castle, p));
                // fall back to the bosses the last tick spawned if the room search finds none
                java.util.ArrayList<com.quavovia.boss.BossEntity> bosses =
                        new java.util.ArrayList<>(BossDirector.roomBosses(castle, room));
                // Fallback only: bosses from the last tick count just while alive and not yet
                // removed.
                if (bosses.isEmpty()) {
                    for (com.quavovia.boss.BossEntity b : BossDirector.lastRoomBosses) {
                        if (b.m_6084_() && !b.m_213877_()) bosses.add(b);
                    }
                }
                List<BlockPos> doors = maze.doorPositions(room);
                // An empty door list must fail, because allMatch on an empty stream is true.
                boolean locked = !doors.isEmpty()
                        && doors.stream().allMatch(q -> !castle.m_8055_(q).m_60795_())
                        && rooms.isLocked(room.key());
                ok &= check(out, !bosses.isEmpty() && locked,
                        "entering the room shuts the fusuma (" + doors.size() + " door blocks) and "
                                + (bosses.isEmpty() ? "nobody" : bosses.get(0).kind().id()) + " appears");

                // 3c. slaying the boss clears the room and opens the fusuma
                // set each boss dead directly and remove it
                for (com.quavovia.boss.BossEntity b : bosses) {
                    if (b.m_213877_()) continue;
                    // Health is set to zero and the death call runs before the entity is
                    // discarded, so the kill goes through the death path rather than a bare
                    // removal.
                    b.m_21153_(0.0F);
                    b.m_6667_(castle.m_269111_().m_287172_());
                    b.m_146870_();
                }
                // A second pass catches any boss the room search still finds that the first list
                // missed.
                for (com.quavovia.boss.BossEntity b : BossDirector.roomBosses(castle, room)) {
                    b.m_21153_(0.0F);
                    b.m_6667_(castle.m_269111_().m_287172_());
                    b.m_146870_();
                }
                boolean opened = doors.stream().allMatch(q -> castle.m_8055_(q).m_60795_());
                // which blocks does the room still wall up, if the fusuma refuses to open
                java.util.Set<String> left = new java.util.TreeSet<>();
                for (BlockPos q : doors) {
                    if (!castle.m_8055_(q).m_60795_()) {
                        left.add(ForgeRegistries.BLOCKS.getKey(castle.m_8055_(q).m_60734_()).m_135815_());
                    }
                }
                ok &= check(out, rooms.isCleared(room.key()) && opened && !rooms.isLocked(room.key()),
                        "slaying the room's demon clears it and opens the fusuma (cleared="
                                + rooms.isCleared(room.key()) + " locked=" + rooms.isLocked(room.key())
                                + " left=" + left + ")");
                BossDirector.castleTick(server); // nobody comes back to a cleared room
                ok &= check(out, BossDirector.roomBosses(castle, room).isEmpty(),
                        "a cleared room stays empty");
                // 3d. the next fall is into ANOTHER, uncleared room
                InfinityMaze.Macro next = maze.nearestBoss(p.m_20183_(), rooms::isCleared, 6);
                ok &= check(out, next != null && next.key() != room.key(),
                        "the next fall leads to a different, uncleared room");
            }

            // 4. back in a loaded corridor the entrance level fills with roaming demons
            p.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0f, 0f);
            // An arithmetic shift turns a block coordinate into a chunk coordinate, flooring
            // negatives: -5 >> 4 = -1.
            int scx = spot.m_123341_() >> 4, scz = spot.m_123343_() >> 4;
            // Forces the 5x5 chunks around the corridor spot.
            for (int a = -2; a <= 2; a++) for (int b = -2; b <= 2; b++) {
                castle.m_8602_(scx + a, scz + b, true);
                forced.add(new long[]{scx + a, scz + b});
            }
            castle.m_7726_().m_201698_(() -> true, false); // load, do not tick chunks
            int spawned = 0;
            // Ticks at most 20 times and stops at the first spawn.
            for (int i = 0; i < 20 && spawned == 0; i++) spawned += BossDirector.demonTick(castle);
            ok &= check(out, spawned > 0, "ordinary demons keep appearing in the castle corridors");
        } finally {
            // remove every demon and boss the test left in the castle and release the forced chunks
            java.util.List<net.minecraft.world.entity.Entity> gone = new java.util.ArrayList<>();
            // Collected first and removed afterwards, so the level's entity list is not changed
            // while it is being iterated.
            for (net.minecraft.world.entity.Entity e : castle.m_8583_()) {
                if (e instanceof DemonEntity || e instanceof BossEntity) gone.add(e);
            }
            for (net.minecraft.world.entity.Entity e : gone) e.m_146870_();
            // Coordinates were stored as longs, so they are cast back to int.
            for (long[] f : forced) castle.m_8602_((int) f[0], (int) f[1], false);
            NakimeEntity.TEST_PLAYERS = null;
            InfinityCastle.leave(p, data);
            data.resetAll();
        }
        return ok;
    }

    /**
     * Stage 36: every lower moon and the listed demon bosses perform each of their techniques
     * against a dummy, and the boss models have an inflated outer layer.
     */
    private static boolean testStage36(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();
        // clear a flat arena: a stone floor with air above it
        BlockPos base = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                level.m_220360_().m_7918_(220, 0, 220));
        // Clears a 25x25 arena: stone one block below base and air from base up to six blocks
        // above.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) {
            level.m_46597_(base.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50069_.m_49966_());
            for (int y = 0; y <= 6; y++) {
                level.m_46597_(base.m_7918_(x, y, z), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            }
        }
        // Night is set for the techniques; the time is set back to 6000 after the bosses are
        // removed.
        level.m_8615_(18_000L); // midnight

        // ---- techniques: every listed boss must land each of its attacks ----
        List<String> miss = new java.util.ArrayList<>();
        int techniques = 0;
        // The box reaches 16 blocks around the base block and covers both summons and cleanup.
        net.minecraft.world.phys.AABB aabb = new net.minecraft.world.phys.AABB(base).m_82400_(16.0);
        java.util.ArrayList<BossKind> kinds36 = new java.util.ArrayList<>(java.util.List.of(BossKind.lowerMoons()));
        // plus the other demon bosses
        kinds36.addAll(java.util.List.of(BossKind.KAIGAKU, BossKind.HAIRO, BossKind.SLASHER, BossKind.KYOGAI,
                BossKind.SPIDER_MOTHER, BossKind.SPIDER_FATHER, BossKind.SPIDER_SON, BossKind.SPIDER_SISTER,
                BossKind.SUSAMARU, BossKind.YAHABA));
        for (BossKind k : kinds36) {
            BossEntity b = (BossEntity) BossDirector.typeOf(k).m_20615_(level);
            b.m_21557_(true); // no AI, so it only attacks when told to
            level.m_7967_(b);
            // Fewer than three attacks is recorded as a miss, but the attacks it does have are
            // still tried.
            if (b.attackCount() < 3) miss.add(k.id() + ":only " + b.attackCount());
            for (int id = 0; id < b.attackCount(); id++) {
                // Each technique starts from the same spot at full health.
                b.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 0.5, 0f, 0f);
                b.m_21153_(b.m_21233_());
                // a fresh, still target with 400 health for each technique
                net.minecraft.world.entity.monster.Zombie dummy = (net.minecraft.world.entity.monster.Zombie)
                        net.minecraft.world.entity.EntityType.f_20501_.m_20615_(level);
                dummy.m_21557_(true);
                // Max health is raised before health is set, so 400 is not clamped to the zombie's
                // default maximum of 20.
                dummy.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(400.0D);
                dummy.m_21153_(400.0F);
                dummy.m_7678_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() + 3.5, 0f, 0f);
                level.m_7967_(dummy);
                b.m_6710_(dummy);
                // Mobs are counted before the attack so a summon shows up as an increase.
                int mobs0 = level.m_45976_(net.minecraft.world.entity.Mob.class, aabb).size();
                try {
                    b.performAttack(id, dummy);
                    // Runs 70 server ticks of scheduled forms so that delayed parts of a technique
                    // take effect before the check.
                    for (int t = 0; t < 70; t++) FormScheduler.onServerTick(new TickEvent.ServerTickEvent(
                            TickEvent.Phase.END, () -> true, server));
                } catch (Throwable th) {
                    miss.add(k.id() + "#" + id + ":" + th);
                }
                techniques++;
                // counts if it hurt the dummy, summoned mobs or buffed the boss
                boolean summoned = level.m_45976_(net.minecraft.world.entity.Mob.class, aabb).size() > mobs0;
                boolean buffed = b.m_21023_(net.minecraft.world.effect.MobEffects.f_19596_)
                        || b.m_21023_(net.minecraft.world.effect.MobEffects.f_19606_);
                // A technique lands if it hurt the dummy, summoned any mob into the box, or gave
                // the boss either checked effect.
                if (dummy.m_21223_() >= 400.0F && !summoned && !buffed) miss.add(k.id() + "#" + id);
                // Effects are cleared after each technique so a buff from one attack cannot credit
                // the next.
                b.m_21219_();
                dummy.m_146870_();
            }
            b.m_146870_();
        }
        // remove the spiders, demons, bosses and wolves the techniques left behind
        for (net.minecraft.world.entity.Mob e : level.m_6443_(net.minecraft.world.entity.Mob.class, aabb,
                e -> e instanceof net.minecraft.world.entity.monster.CaveSpider
                        || e instanceof DemonEntity || e instanceof BossEntity
                        || e instanceof com.quavovia.entity.ShadowWolfEntity)) {
            e.m_146870_();
        }
        level.m_8615_(6_000L);

        // ---- appearance: every boss model must have an inflated outer layer ----
        List<String> flat = new java.util.ArrayList<>();
        for (String m : new String[]{"kamanue", "rui", "mukago", "wakuraba", "rokuro", "enmu", "daki",
                "gyutaro", "gyokko", "hantengu", "akaza", "doma", "kokushibo", "muzan", "nakime"}) {
            try (java.io.InputStream in = SelfTest.class.getResourceAsStream("/assets/quavovia/geo/" + m + ".geo.json")) {
                // A missing resource reads as empty text, so that model is reported as flat.
                String txt = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                if (!txt.contains("\"inflate\"")) flat.add(m);
            } catch (Exception ex) {
                flat.add(m + ":" + ex);
            }
        }
        ok &= check(out, flat.isEmpty(),
                "15 boss models wear the provided skins with a raised outer layer " + flat);

        // Needs at least 24 techniques in total across all listed bosses.
        ok &= check(out, miss.isEmpty() && techniques >= 24,
                "all lower moons and the new demons use their blood arts and every technique lands"
                        + " (" + techniques + " techniques) " + miss);

        return ok;
    }

}
