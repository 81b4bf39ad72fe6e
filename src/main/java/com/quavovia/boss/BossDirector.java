package com.quavovia.boss;

import com.quavovia.ModConfig;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.demon.InfinityMaze;
import com.quavovia.entity.DemonEntity;
import com.quavovia.entity.NezukoEntity;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Drives the boss system server-side:
 *
 * <ul>
 *   <li><b>Castle loop</b> (~1/s): detects Slayers entering boss rooms,
 *       seals the doors and spawns an Upper, and spawns Nakime on the stage once
 *       all Upper Moons are slain.</li>
 *   <li><b>Wild lower-moon roaming</b> (every ~30s): a low night chance for one
 *       lower moon to appear near a random eligible player.</li>
 * </ul>
 */
public final class BossDirector {

    /** Chamber trigger radius in blocks. */
    public static final double CHAMBER_TRIGGER = 9.0;
    /** Base chance (1/N) for a wild lower moon to roam each 30s check. */
    public static final int LOWER_CHANCE = 20;

    /** Ticks the castle has been empty (resets when anyone is in the castle). */
    private static int emptyCastleTicks = 0;

    /** Test hook: skips the chunk-entities-loaded gate so a GameTest can drive the real tick directly. */
    public static boolean TEST_SKIP_ENTITY_LOAD = false;

    private BossDirector() {
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server.m_129921_() % 20 == 0) {
            castleTick(server);
        }
        // Castle mob management: keep ≤8 demons/player, spawn every 2 seconds.
        if (server.m_129921_() % 40 == 10) {
            ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
            if (castle != null) {
                demonTick(castle);
            }
        }
        if (server.m_129921_() % 600 == 300) { // every ~30s, offset from the castle tick
            lowerMoonTick(server);
        }
        if (server.m_129921_() % 1200 == 450) { // every ~60s — Nezuko is RARE
            nezukoTick(server);
        }
        // Nezuko and the heroes share the 1200-tick period with different remainders, so they
        // never run on the same tick.
        if (server.m_129921_() % 1200 == 750) { // every ~60s, slot-offset from Nezuko
            heroTick(server);
        }
    }

    // ------------------------------------------------------------------ //
    //  Nezuko — a passive pet, occasional night visitor to a player
    // ------------------------------------------------------------------ //

    /** Roughly how often Nezuko even looks for a player (server ticks). 60s. */
    public static final int NEZUKO_INTERVAL = 1200;
    /** 1-in-N chance per check — kept rare. */
    public static final int NEZUKO_CHANCE = 6;

    public static void nezukoTick(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        if (!NakimeSpawner.isNight(level)) {
            return; // Nezuko shows up at night, like the rest
        }
        // A 1-in-6 pass per 60-second night check works out to about one attempt per six night
        // minutes.
        if (level.f_46441_.m_188503_(NEZUKO_CHANCE) != 0) {
            return;
        }
        // Any living, non-spectating player.
        List<ServerPlayer> online = level.m_6907_().stream()
                .filter(p -> p.m_6084_() && !p.m_5833_()).toList();
        if (online.isEmpty()) {
            return;
        }
        trySpawnNezuko(online.get(level.f_46441_.m_188503_(online.size())));
    }

    /** Spawn Nezuko near a player if none is close by. */
    @Nullable
    public static NezukoEntity trySpawnNezuko(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The 160-block search easily covers the 24–40 block spawn ring, so once she appears the
        // same player can't be given another.
        if (!level.m_45976_(NezukoEntity.class,
                player.m_20191_().m_82400_(160.0)).isEmpty()) {
            return null; // she's already with someone
        }
        NezukoEntity nezuko = ModEntities.NEZUKO.get().m_20615_(level);
        if (nezuko == null) {
            return null;
        }
        double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // The spawn ring runs from 24 to 40 blocks away. The int casts truncate toward zero, so a
        // coordinate of -3.7 becomes -3.
        double dist = 24.0 + level.f_46441_.m_188500_() * 16.0;
        BlockPos pos = NakimeEntity.surface(level,
                (int) (player.m_20185_() + Math.cos(ang) * dist),
                (int) (player.m_20189_() + Math.sin(ang) * dist));
        nezuko.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f, 0f);
        level.m_7967_(nezuko);
        return nezuko;
    }

    // ------------------------------------------------------------------ //
    //  Heroes — the real boss killers, a rare visitor to a player
    // ------------------------------------------------------------------ //

    /** Heroes only roam in the Overworld — more often at night. */
    public static void heroTick(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        boolean night = NakimeSpawner.isNight(level);
        // The world roll honours the config.
        if (!ModConfig.roll(level.f_46441_, night ? 5 : 15,
                ModConfig.heroPercent())) return;
        List<ServerPlayer> online = level.m_6907_().stream()
                .filter(p -> p.m_6084_() && !p.m_5833_()).toList();
        if (online.isEmpty()) return;
        List<RegistryObject<EntityType<HeroSlayerEntity>>> types = ModEntities.heroes();
        trySpawnHero(online.get(level.f_46441_.m_188503_(online.size())),
                types.get(level.f_46441_.m_188503_(types.size())).get());
    }

    /** Spawn one hero near a player if none is close by. */
    @Nullable
    public static HeroSlayerEntity trySpawnHero(ServerPlayer player, EntityType<HeroSlayerEntity> type) {
        ServerLevel level = player.m_284548_();
        // The extra dimension check guards direct callers; heroTick already picks only Overworld
        // players.
        if (level != level.m_7654_().m_129783_()) return null; // Overworld only
        if (!level.m_45976_(HeroSlayerEntity.class,
                player.m_20191_().m_82400_(160.0)).isEmpty()) {
            return null; // a hero is already with someone
        }
        HeroSlayerEntity hero = type.m_20615_(level);
        if (hero == null) return null;
        double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // The ring runs 20 to 32 blocks out, inside the 160-block duplicate check.
        double dist = 20.0 + level.f_46441_.m_188500_() * 12.0;
        BlockPos pos = NakimeEntity.surface(level,
                (int) (player.m_20185_() + Math.cos(ang) * dist),
                (int) (player.m_20189_() + Math.sin(ang) * dist));
        hero.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f, 0f);
        // The hero runs its spawn initialisation with the local difficulty before being added;
        // Nezuko skips this step.
        hero.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(hero);
        return hero;
    }

    // ------------------------------------------------------------------ //
    //  Wild lower-moon roaming
    // ------------------------------------------------------------------ //

    public static void lowerMoonTick(MinecraftServer server) {
        ServerLevel level = server.m_129783_();
        if (!NakimeSpawner.isNight(level)) return;
        if (!ModConfig.roll(level.f_46441_, LOWER_CHANCE,
                ModConfig.wildLowerMoonPercent())) return;
        List<ServerPlayer> candidates = level.m_6907_().stream()
                .filter(NakimeSpawner::eligible).toList();
        if (candidates.isEmpty()) return;
        BossKind[] pool = BossKind.wildPool();
        trySpawnLowerMoon(candidates.get(level.f_46441_.m_188503_(candidates.size())),
                pool[level.f_46441_.m_188503_(pool.length)]);
    }

    /** The single in-world wild demon, if alive (from the saved castle progress). */
    @Nullable
    public static BossEntity currentLowerMoon(MinecraftServer server) {
        CastleProgress prog = CastleProgress.get(server);
        if (prog.wildLowerMoon() == null) return null;
        // Only loaded entities are found by UUID in the Overworld, so a wild demon sitting in an
        // unloaded chunk also frees the slot here.
        if (server.m_129783_().m_8791_(prog.wildLowerMoon()) instanceof BossEntity b && b.m_6084_()) {
            return b;
        }
        prog.setWildLowerMoon(null); // it died or despawned — allow the next one
        return null;
    }

    public static EntityType<? extends BossEntity> typeOf(BossKind kind) {
        // This switch expression has no default, so adding a BossKind constant without a case here
        // stops compilation.
        return switch (kind) {
            case KAMANUE -> ModEntities.KAMANUE.get();
            case RUI -> ModEntities.RUI.get();
            case MUKAGO -> ModEntities.MUKAGO.get();
            case WAKURABA -> ModEntities.WAKURABA.get();
            case ROKURO -> ModEntities.ROKURO.get();
            case ENMU -> ModEntities.ENMU.get();
            case DAKI -> ModEntities.DAKI.get();
            case GYUTARO -> ModEntities.GYUTARO.get();
            case GYOKKO -> ModEntities.GYOKKO.get();
            case HANTENGU -> ModEntities.HANTENGU.get();
            case HANTENGU_CLONE -> ModEntities.HANTENGU_CLONE.get();
            case AKAZA -> ModEntities.AKAZA.get();
            case DOMA -> ModEntities.DOMA.get();
            case DOMA_DOLL -> ModEntities.DOMA_DOLL.get();
            case KOKUSHIBO -> ModEntities.KOKUSHIBO.get();
            case MUZAN -> ModEntities.MUZAN.get();
            case KAIGAKU -> ModEntities.KAIGAKU.get();
            case HAIRO -> ModEntities.HAIRO.get();
            case SLASHER -> ModEntities.SLASHER.get();
            case KYOGAI -> ModEntities.KYOGAI.get();
            case SPIDER_MOTHER -> ModEntities.SPIDER_MOTHER.get();
            case SPIDER_FATHER -> ModEntities.SPIDER_FATHER.get();
            case SPIDER_SON -> ModEntities.SPIDER_SON.get();
            case SPIDER_SISTER -> ModEntities.SPIDER_SISTER.get();
            case SUSAMARU -> ModEntities.SUSAMARU.get();
            case YAHABA -> ModEntities.YAHABA.get();
            case HAND_DEMON -> ModEntities.HAND_DEMON.get();
        };
    }

    /** Spawn the given wild demon near a player, one at a time, in the Overworld only. */
    @Nullable
    public static BossEntity trySpawnLowerMoon(ServerPlayer player, BossKind kind) {
        ServerLevel level = player.m_284548_();
        if (level != level.m_7654_().m_129783_()) return null;
        if (currentLowerMoon(level.m_7654_()) != null) return null; // one at a time
        BossEntity b = typeOf(kind).m_20615_(level);
        if (b == null) return null;
        double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
        // The ring runs 18 to 26 blocks from the player.
        double dist = 18.0 + level.f_46441_.m_188500_() * 8.0;
        BlockPos pos = NakimeEntity.surface(level,
                (int) (player.m_20185_() + Math.cos(ang) * dist),
                (int) (player.m_20189_() + Math.sin(ang) * dist));
        b.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360f, 0f);
        b.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        level.m_7967_(b);
        // Only the first demon's UUID is recorded; a Susamaru or Yahaba partner is never tracked,
        // so the slot frees as soon as the first one dies, even while the partner lives.
        CastleProgress.get(level.m_7654_()).setWildLowerMoon(b.m_20148_());
        // Susamaru and Yahaba always spawn as a pair.
        BossKind partner = kind == BossKind.SUSAMARU ? BossKind.YAHABA
                : kind == BossKind.YAHABA ? BossKind.SUSAMARU : null;
        if (partner != null) {
            BossEntity mate = typeOf(partner).m_20615_(level);
            if (mate != null) {
                // Surface-snap the partner's own column; fall back next to the first
                // demon if that column's surface is far off in height.
                BlockPos matePos = NakimeEntity.surface(level, pos.m_123341_() + 3, pos.m_123343_() + 2);
                // For example, with the first demon at y=64 and the partner column surfacing at
                // y=70, the gap of 6 exceeds 3, so the partner goes to (x+1, 64, z+1) instead.
                if (Math.abs(matePos.m_123342_() - pos.m_123342_()) > 3) matePos = pos.m_7918_(1, 0, 1);
                mate.m_7678_(matePos.m_123341_() + 0.5, matePos.m_123342_(), matePos.m_123343_() + 0.5, b.m_146908_(), 0f);
                mate.m_6518_(level, level.m_6436_(matePos), MobSpawnType.EVENT, null, null);
                level.m_7967_(mate);
                lastPartner = mate; // test hook
            }
        }
        String key = kind.isLowerMoon()
                ? "message.quavovia.lower_appears"
                : "message.quavovia.wild_demon_appears";
        for (ServerPlayer p : level.m_6907_()) {
            // The message goes to players in this level within 80 blocks of the first demon only.
            if (p.m_20270_(b) < 80.0F) {
                p.m_213846_(Component.m_237110_(key, b.m_5446_())
                        .m_130940_(ChatFormatting.RED));
            }
        }
        return b;
    }

    // ------------------------------------------------------------------ //
    //  Castle loop
    // ------------------------------------------------------------------ //

    public static void castleTick(MinecraftServer server) {
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        if (castle == null) {
            return;
        }
        List<ServerPlayer> inside = players(castle);
        if (inside.isEmpty()) {
            // A castle left empty for 600 ticks (30s) clears its bosses and Nakime.
            emptyCastleTicks += 20;
            if (emptyCastleTicks >= 600) {
                emptyCastleTicks = 0;
                clearCastle(castle);
            }
            return;
        }
        emptyCastleTicks = 0;
        CastleProgress prog = CastleProgress.get(server);
        InfinityMaze maze = InfinityMaze.of(castle);
        CastleRooms rooms = CastleRooms.get(castle);

        // DOOR-TRIGGER: a Slayer inside an uncleared boss room (kind 4) whose chunk
        // has its entities loaded → the doors seal and a chamber Upper is summoned.
        for (ServerPlayer p : inside) {
            if (!isSlayer(p)) {
                continue;
            }
            InfinityMaze.Macro m = maze.macroAt(p.m_20183_());
            if (m == null || m.kind() != 4
                    || rooms.isCleared(m.key())
                    || !m.interior().m_82390_(p.m_20182_())
                    || !(TEST_SKIP_ENTITY_LOAD || castle.m_143319_(ChunkPos.m_151388_(m.center())))) {
                continue;
            }
            if (!rooms.isLocked(m.key())) {
                // A boss already alive in the room: do nothing.
                if (!roomBosses(castle, m).isEmpty())
                    continue;
                activateRoom(castle, maze, m, rooms, prog);
                ACTIVATED.put(m.key(), castle.m_46467_());
                continue;
            }
            // Locked room: re-summon only once 200 ticks have passed since the last
            // activation and no boss is left in the room.
            Long last = ACTIVATED.get(m.key());
            // 200 game ticks is 10 seconds; with the 20-tick loop a locked, empty room re-summons
            // on roughly the tenth check after its last activation.
            if (last != null && castle.m_46467_() - last < 200) {
                continue;
            }
            if (!roomBosses(castle, m).isEmpty()) continue;
            // A locked room with no recorded activation, such as after resetRoomTimers, only
            // starts the timer on this pass, so the next summon comes at least 200 ticks later.
            if (last == null) {
                // No activation recorded: start the timer from now.
                ACTIVATED.put(m.key(), castle.m_46467_());
                continue;
            }
            activateRoom(castle, maze, m, rooms, prog);
            ACTIVATED.put(m.key(), castle.m_46467_());
        }

        // ROOM-TRACKER: a locked room opens once its bosses are gone and no
        // player lingers inside.
        for (long key : rooms.lockedKeys()) {
            InfinityMaze.Macro m = maze.macro(key);
            // A room whose centre chunk isn't loaded keeps its lock, since its bosses can't be
            // seen there.
            if (!castle.m_46805_(m.center())) {
                continue; // unloaded chunk: never unlock blind
            }
            boolean someone = inside.stream().anyMatch(
                    p -> m.interior().m_82400_(2.0).m_82390_(p.m_20182_()));
            if (!someone && roomBosses(castle, m).isEmpty()) {
                unlockRoom(castle, maze, m, rooms);
            }
        }

        // STAGE-SCAN: all Upper Moons slain + a Slayer on the stage → Nakime.
        if (prog.allUpperMoonsSlain() && !prog.castleNakimeSlain()) {
            Vec3 stage = Vec3.m_82539_(InfinityCastle.STAGE);
            boolean onStage = inside.stream().anyMatch(
                    p -> isSlayer(p) && p.m_20182_().m_82554_(stage) <= 10.0);
            // The castleNakime check keeps this once-a-second scan from stacking a new Nakime
            // every pass while one is alive.
            if (onStage && castleNakime(castle) == null) {
                spawnCastleNakime(castle);
            }
        }
    }

    /** Why isn't my castle room working? — one line of truth per player. */
    public static String why(ServerLevel castle, ServerPlayer p) {
        InfinityMaze maze = InfinityMaze.of(castle);
        CastleRooms rooms = CastleRooms.get(castle);
        InfinityMaze.Macro m = maze.macroAt(p.m_20183_());
        // Each field mirrors one condition of the door trigger, so the first false value points to
        // the gate that blocked the room.
        return "level=" + (p.m_9236_() == castle)
                + " inside=" + players(castle).contains(p)
                + " slayer=" + isSlayer(p)
                + " macro=" + (m == null ? "null" : m.kind() + "@" + m.center().m_123344_())
                + (m == null ? "" : " cleared=" + rooms.isCleared(m.key())
                        + " locked=" + rooms.isLocked(m.key())
                        + " interior=" + m.interior().m_82390_(p.m_20182_())
                        + " bosses=" + roomBosses(castle, m).size()
                        + " lowerRoom=" + maze.lowerMoonRoom(m))
                + " pos=" + p.m_20183_().m_123344_();
    }

    static List<ServerPlayer> players(ServerLevel level) {
        // Test hook: GameTest fakes are never added to the level's player
        // list, so a GameTest injects them. Prod: this is null.
        if (NakimeEntity.TEST_PLAYERS != null) {
            List<ServerPlayer> list = new ArrayList<>();
            for (ServerPlayer p : NakimeEntity.TEST_PLAYERS) {
                if (p.m_9236_() == level && p.m_6084_()) list.add(p);
            }
            return list;
        }
        return level.m_6907_().stream()
                .filter(p -> p.m_6084_() && !p.m_5833_()).toList();
    }

    static boolean isSlayer(ServerPlayer p) {
        // A player without the capability counts as not a Slayer.
        SlayerData data = ModCapabilities.get(p).resolve().orElse(null);
        return data != null && data.isSlayer();
    }

    // ------------------------------------------------------------------ //
    //  Infinity Maze room bosses
    // ------------------------------------------------------------------ //

    /** Game time each room was last activated; a locked room re-arms only
     *  200 ticks after that. */
    private static final Map<Long, Long> ACTIVATED = new HashMap<>();

    /** Test hook: drop the tracker so a test can re-drive a room deterministically. */
    public static void resetRoomTimers() {
        ACTIVATED.clear();
    }

    /** At this many demons near a player, no new ones spawn for them. */
    public static final int DEMONS_PER_PLAYER = 8;
    /** Castle-wide cap on living demons. */
    public static final int DEMONS_MAX = 40;

    /** Spawns at most one demon near each player in the castle, within the
     *  per-player and castle-wide caps. Returns how many were spawned. */
    public static int demonTick(ServerLevel castle) {
        List<ServerPlayer> inside = players(castle);
        if (inside.isEmpty()) return 0;
        int total = 0;
        for (Entity e : castle.m_8583_()) {
            if (e instanceof DemonEntity && e.m_6084_()) total++;
        }
        InfinityMaze maze = InfinityMaze.of(castle);
        int spawned = 0;
        for (ServerPlayer p : inside) {
            // The castle-wide total is counted once and bumped per spawn. For example, with 39
            // demons and three players, only the first eligible player gets one before the loop
            // returns.
            if (total >= DEMONS_MAX) return spawned;
            // The per-player cap counts demons within 40 blocks, so players standing together
            // share one budget of 8.
            if (castle.m_45976_(DemonEntity.class,
                    p.m_20191_().m_82400_(40.0)).size() >= DEMONS_PER_PLAYER) continue;
            BlockPos spot = maze.randomSpot(castle, p.m_20183_(), castle.f_46441_,
                    28, 12, true, true);
            if (spot == null) continue;
            DemonEntity d = ModEntities.DEMON.get().m_20615_(castle);
            if (d == null) continue;
            d.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    castle.f_46441_.m_188501_() * 360f, 0f);
            d.m_6518_(castle, castle.m_6436_(spot),
                    MobSpawnType.NATURAL, null, null);
            castle.m_7967_(d);
            total++;
            spawned++;
        }
        return spawned;
    }

    /** Upper/lower-moon bosses alive in this room's interior (±4 margin). */
    public static List<BossEntity> roomBosses(ServerLevel castle, InfinityMaze.Macro m) {
        AABB box = m.interior().m_82400_(4.0);
        List<BossEntity> out = new ArrayList<>();
        for (Entity e : castle.m_8583_()) {
            if (e instanceof BossEntity b && b.m_6084_()
                    && (b.kind().isUpperMoon() || b.kind().isLowerMoon())
                    && box.m_82390_(b.m_20182_())) {
                out.add(b);
            }
        }
        return out;
    }

    /** Test hook: what the last {@link #activateRoom} spawned. */
    public static List<BossEntity> lastRoomBosses = List.of();

    /** Spawns a random not-yet-slain chamber boss in the room and seals it. */
    public static List<BossEntity> activateRoom(ServerLevel castle, InfinityMaze maze,
            InfinityMaze.Macro m, CastleRooms rooms, CastleProgress prog) {
        List<InfinityCastle.Chamber> left = new ArrayList<>();
        for (InfinityCastle.Chamber c : InfinityCastle.Chamber.values()) {
            // Any chamber not yet slain can be picked, KAIGAKU included, each with equal odds.
            if (!prog.upperMoonSlain(c.ordinal())) left.add(c);
        }
        Vec3 at = Vec3.m_82539_(m.center());
        // With every chamber slain, the room can never be filled again, so it is marked cleared
        // and drops out of the door trigger.
        if (left.isEmpty()) {
            // Every chamber boss is slain: mark the room cleared so it is
            // never evaluated again.
            rooms.setCleared(m.key());
            lastRoomBosses = List.of();
            return List.of();
        }
        InfinityCastle.Chamber ch = left.get(castle.f_46441_.m_188503_(left.size()));
        List<BossEntity> out = spawnChamber(castle, ch, at);
        // The room is sealed only if something actually spawned; if entity creation fails, it
        // stays open and is retried on the next castle pass.
        if (!out.isEmpty()) {
            lockRoom(castle, maze, m, rooms);
        }
        lastRoomBosses = out;
        return out;
    }

    /** Closes the room's doors and warns the players inside. */
    public static void lockRoom(ServerLevel castle, InfinityMaze maze,
            InfinityMaze.Macro m, CastleRooms rooms) {
        for (BlockPos p : maze.doorPositions(m)) {
            BlockState s = castle.m_8055_(p);
            // Only air or that one block kind is replaced, so solid blocks in a doorway stay
            // untouched. Flag 3 both updates neighbours and sends the change to clients.
            if (!s.m_60795_() && !s.m_60713_(Blocks.f_50681_)) {
                continue; // only open door spots get a door
            }
            castle.m_7731_(p, InfinityMaze.doorState(p, m), 3);
        }
        rooms.setLocked(m.key(), true);
        castle.m_5594_(null, m.center(), SoundEvents.f_12626_,
                SoundSource.HOSTILE, 2.0f, 0.6f);
        for (ServerPlayer p : players(castle)) {
            if (m.interior().m_82400_(2.0).m_82390_(p.m_20182_())) {
                p.m_5661_(Component.m_237115_("message.quavovia.boss_room_sealed")
                        .m_130940_(ChatFormatting.DARK_RED), true);
            }
        }
    }

    /** The room opens back up: door blocks are removed. */
    public static void unlockRoom(ServerLevel castle, InfinityMaze maze,
            InfinityMaze.Macro m, CastleRooms rooms) {
        for (BlockPos p : maze.doorPositions(m)) {
            BlockState s = castle.m_8055_(p);
            // Only door frame and panel blocks are removed; anything else in a door position is
            // left in place.
            if (s.m_60713_(InfinityMaze.DOOR_FRAME.m_60734_()) || s.m_60713_(InfinityMaze.DOOR_PANEL.m_60734_())) {
                castle.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        rooms.setLocked(m.key(), false);
        castle.m_5594_(null, m.center(), SoundEvents.f_12627_,
                SoundSource.HOSTILE, 2.0f, 0.8f);
    }

    /** Boss death hook: the last room boss gone → cleared, unlocked,
     *  announced to players nearby. */
    public static void onBossDefeated(BossEntity boss) {
        if (!(boss.m_9236_() instanceof ServerLevel castle)
                || castle.m_46472_() != ModDimensions.INFINITY_CASTLE) {
            return;
        }
        if (!(boss.kind().isUpperMoon() || boss.kind().isLowerMoon())) return;
        InfinityMaze maze = InfinityMaze.of(castle);
        InfinityMaze.Macro m = maze.macroAt(boss.m_20183_());
        if (m == null || m.kind() != 4) return;
        // The dying boss is excluded by identity, so this holds whether or not it still reads as
        // alive when the hook fires.
        boolean left = roomBosses(castle, m).stream().anyMatch(b -> b != boss);
        if (left) return; // another room boss still standing
        CastleRooms rooms = CastleRooms.get(castle);
        // The room is marked cleared before unlocking, so the door trigger never re-seals it on a
        // later pass.
        rooms.setCleared(m.key());
        unlockRoom(castle, maze, m, rooms);
        for (ServerPlayer p : players(castle)) {
            if (m.interior().m_82400_(8.0).m_82390_(p.m_20182_())) {
                p.m_213846_(Component.m_237115_("message.quavovia.boss_room_cleared")
                        .m_130940_(ChatFormatting.GOLD));
            }
        }
    }

    /** Live bosses belonging to one chamber. */
    public static List<BossEntity> chamberBosses(ServerLevel castle, InfinityCastle.Chamber ch) {
        List<BossEntity> out = new ArrayList<>();
        for (Entity e : castle.m_8583_()) {
            if (e instanceof BossEntity b && b.m_6084_() && b.kind().chamber() == ch) {
                out.add(b);
            }
        }
        return out;
    }

    public static List<BossEntity> spawnChamber(ServerLevel castle, InfinityCastle.Chamber ch,
            Vec3 at) {
        // Make sure the chunk is loaded before spawning.
        BlockPos atPos = BlockPos.m_274446_(at);
        // This loads the chunk so the boss is added to a live chunk rather than an unloaded one.
        castle.m_46865_(atPos);
        List<BossEntity> out = new ArrayList<>();
        // UPPER_6 maps to null on purpose, and the null branch below spawns its pair; the switch
        // has no default, so a new Chamber needs a case.
        EntityType<? extends BossEntity> bossType = switch (ch) {
            case UPPER_1 -> ModEntities.KOKUSHIBO.get();
            case UPPER_2 -> ModEntities.DOMA.get();
            case UPPER_3 -> ModEntities.AKAZA.get();
            case UPPER_4 -> ModEntities.HANTENGU.get();
            case UPPER_5 -> ModEntities.GYOKKO.get();
            case UPPER_6 -> null; // Daki + Gyutaro share the seat
            case KAIGAKU -> ModEntities.KAIGAKU.get();
        };
        if (bossType == null) {
            out.addAll(Bosses.UpperSix.spawnPair(castle, at));
        } else {
            BossEntity b = bossType.m_20615_(castle);
            if (b != null) {
                b.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, castle.f_46441_.m_188501_() * 360f, 0f);
                castle.m_7967_(b);
                out.add(b);
            }
        }
        // The sound plays even when nothing spawned. The announcement below names only the first
        // boss, so for the Upper Six pair it is the first of the two.
        castle.m_5594_(null, atPos, SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 3.0f, 0.5f);
        for (ServerPlayer p : players(castle)) {
            // Only players within 32 blocks of the spawn point get the announcement.
            if (p.m_20182_().m_82554_(at) < 32.0 && !out.isEmpty()) {
                p.m_213846_(Component.m_237110_(
                                "message.quavovia.upper_appears", out.get(0).m_5446_())
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }
        }
        return out;
    }

    /** Test hook: the last Muzan summoned. */
    @Nullable
    public static MuzanEntity lastMuzan;
    /** Test hook: the Nakime the castle last summoned (alive or not). */
    @Nullable
    public static NakimeEntity lastCastleNakime;
    /** Test hook: the partner spawned with the last Susamaru/Yahaba. */
    @Nullable
    public static BossEntity lastPartner;

    @Nullable
    public static NakimeEntity castleNakime(ServerLevel castle) {
        List<NakimeEntity> l = castle.m_6443_(NakimeEntity.class,
                new AABB(InfinityCastle.STAGE).m_82400_(48.0), NakimeEntity::isCastleMode);
        // Only castle-mode Nakimes within 48 blocks of the stage count; a roaming one elsewhere
        // doesn't block this.
        return l.isEmpty() ? null : l.get(0);
    }

    public static NakimeEntity spawnCastleNakime(ServerLevel castle) {
        NakimeEntity nakime = ModEntities.NAKIME.get().m_20615_(castle);
        // Nakime is placed three blocks off the stage point, facing yaw 180.
        BlockPos at = InfinityCastle.STAGE.m_122013_(3);
        castle.m_46865_(at);
        nakime.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 180f, 0f);
        nakime.setCastleMode();
        castle.m_7967_(nakime);
        lastCastleNakime = nakime;
        castle.m_5594_(null, at, SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 4.0f, 0.4f);
        return nakime;
    }

    /** Vacant castle: all bosses and Nakime are removed quietly. */
    public static void clearCastle(ServerLevel castle) {
        List<Entity> gone = new ArrayList<>();
        for (Entity e : castle.m_8583_()) {
            // Targets are collected first and discarded afterwards, so the entity iteration isn't
            // changed while it runs.
            if (e instanceof BossEntity || e instanceof NakimeEntity) gone.add(e);
        }
        for (Entity e : gone) e.m_146870_();
    }
}
