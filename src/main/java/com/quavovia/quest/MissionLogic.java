package com.quavovia.quest;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.ModTags;
import com.quavovia.data.SlayerRank;
import com.quavovia.entity.DemonEntity;
import com.quavovia.event.CombatEvents;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.CrowEntity;
import com.quavovia.npc.SmithLogic;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Assign, track, complete, or fail the random demon-hunt mission.
 *  Failure DISCARDS the mission too, so a failed contract never blocks the next one. */
public final class MissionLogic {
    /**
     * The deadline is the assignment time plus this many ticks; with 24000 ticks per day, as the
     * day-time check in tick() assumes, that is two days.
     */
    public static final long TIME_LIMIT = 48000L;      // 2 in-game days to find them
    public static final double ARRIVE_RADIUS = 40.0;   // spawn when this close (horizontally)
    /** How close to the assigned zone a slain demon must be to count toward the mission. Wide
     *  enough to forgive the spawn offset from the target point. */
    public static final double KILL_RADIUS = 48.0;
    /**
     * A horde clear awards this many points, and a structure clear awards three times as many (6).
     */
    public static final int BONUS_POINTS = 2;

    /**
     * Only KIND_HORDE is a horde; every other kind takes the structure paths, and any kind that is
     * not KIND_SPIDER maps to drum_mansion.
     */
    public static final int KIND_HORDE = 0;
    public static final int KIND_SPIDER = 1;
    public static final int KIND_DRUM = 2;

    /** Structure missions get a longer fuse, and the horde tally is the base
     *  demons-for-rank plus a flat bonus. */
    public static final long STRUCTURE_TIME_LIMIT = 96000L;
    /**
     * Search radius, in chunks around the player, given to the structure lookup in
     * assignStructure.
     */
    public static final int STRUCTURE_SEARCH_CHUNKS = 100;
    /** Kanoto-or-higher players get a roughly 1-in-N chance to be sent to a structure instead. */
    public static final int STRUCTURE_CHANCE = 3;

    /** Demons required scales with rank — bigger hordes for higher-ranked slayers. */
    public static int demonsFor(SlayerData d) { return 3 + d.rank().ordinal() / 3; }

    /** Structure registry-name path for a kind id (spider hideout / drum mansion). */
    static String structureKind(int kind) { return kind == KIND_SPIDER ? "spider_mountain" : "drum_mansion"; }
    /**
     * The tag id is "quavovia:" plus structureKind, so a structure tag with exactly that name
     * must exist for the search to find anything.
     */
    static TagKey<Structure> structureTag(int kind) {
        return TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("quavovia", structureKind(kind)));
    }

    /** Structure missions always need more kills than the same rank's horde mission. */
    public static int structureDemons(SlayerData d) { return demonsFor(d) + 3; }

    /** Try to send the player on a structure hunt of {@code kind}; false if the world can't find it. */
    public static boolean assignStructure(ServerPlayer player, SlayerData d, int kind) {
        ServerLevel level = player.m_284548_();
        // Structure hunts are offered only in the overworld; returning false lets assign() try the
        // other kind or fall back to a horde.
        if (level.m_46472_() != Level.f_46428_) return false;
        BlockPos pos = level.m_215011_(structureTag(kind), player.m_20183_(),
            STRUCTURE_SEARCH_CHUNKS, false);
        // A null result means nothing was found within the search radius, and the caller moves on
        // to its next option.
        if (pos == null) return false;
        // The mission point comes from the lair's chunk, not the exact structure position, so the
        // arrival and kill radii are measured from that chunk point. The chunk key is stored with
        // the kind.
        long chunk = new ChunkPos(pos).m_45588_();
        ChunkPos cp = new ChunkPos(pos);
        int x = cp.m_151390_(), z = cp.m_151393_();
        d.startMission(x, z, structureDemons(d), level.m_46467_() + STRUCTURE_TIME_LIMIT);
        d.setMissionKind(kind, chunk);
        CrowEntity.deliver(player, Component.m_237110_(
            kind == KIND_SPIDER ? "message.quavovia.mission_spider" : "message.quavovia.mission_drum",
            x, z).m_130940_(ChatFormatting.YELLOW));
        ModNetwork.sync(player);
        return true;
    }

    /** Assign the next mission: usually a horde, sometimes a structure hunt for high-rank players. */
    public static void assign(ServerPlayer player, SlayerData d) {
        ServerLevel level = player.m_284548_();
        // Only ranks at or above KANOTO roll at all, and the roll succeeds only when it returns 0,
        // about 1 in STRUCTURE_CHANCE.
        if (d.rank().ordinal() >= SlayerRank.KANOTO.ordinal() && level.f_46441_.m_188503_(STRUCTURE_CHANCE) == 0) {
            int first = level.f_46441_.m_188499_() ? KIND_SPIDER : KIND_DRUM;
            // try the rolled kind first, fall back to the other, then to a plain horde
            if (assignStructure(player, d, first) || assignStructure(player, d, first == KIND_SPIDER ? KIND_DRUM : KIND_SPIDER)) return;
        }
        // Reached when the rank or roll gate fails, or when neither structure kind could be found.
        assignHorde(player, d);
    }

    /** Pick a random horizontal point 150–350 blocks away and assign it. */
    public static void assignHorde(ServerPlayer player, SlayerData d) {
        ServerLevel level = player.m_284548_();
        // The angle is uniform over a full circle and the distance is uniform in 150–350. For
        // example, angle 0, distance 200 and player x 100 give x = 300 with z unchanged. The int
        // cast truncates toward zero.
        double ang = level.f_46441_.m_188500_() * Math.PI * 2.0;
        double dist = 150.0 + level.f_46441_.m_188500_() * 200.0;
        int x = (int) (player.m_20185_() + Math.cos(ang) * dist);
        int z = (int) (player.m_20189_() + Math.sin(ang) * dist);
        d.startMission(x, z, demonsFor(d), level.m_46467_() + TIME_LIMIT);
        CrowEntity.deliver(player,
            Component.m_237110_("message.quavovia.mission_new", x, z, d.missionNeeded())
                .m_130940_(ChatFormatting.YELLOW));
        ModNetwork.sync(player);
    }

    /** Assign / spawn / failure-check the mission. (Completion is counted in onKill.) */
    public static void tick(ServerPlayer player, SlayerData d) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        if (!d.missionActive()) {
            // Hand out a fresh mission at nightfall (day time 13000–14000), only once the player
            // has passed selection and has no rank trial running, and after the cooldown.
            long dayTime = level.m_46468_() % 24000L;
            if (d.passedSelection() && !d.trialActive() && now >= d.missionCooldownUntil()
                    && level.m_46472_() == Level.f_46428_
                    && dayTime >= 13000L && dayTime < 14000L) {
                assign(player, d);
            }
            return;
        }

        // Failed? Take the mission back (no points) and let a new one come\u2026 eventually.
        if (now > d.missionDeadline()) {
            // A failure cooldown of 12000 ticks is twice the 6000 given after a success.
            d.endMission(now + 12000L); // punishing cooldown, ~half a day
            player.m_213846_(Component.m_237115_("message.quavovia.mission_fail").m_130940_(ChatFormatting.RED));
            ModNetwork.sync(player);
            return;
        }

        // Structure missions always return here, so the horde spawn below never runs for them.
        // Their arrival message is sent here because spawnTargets announces only hordes.
        if (d.missionKind() != KIND_HORDE) {
            // Structure missions: once the hunter reaches the lair at night, spawn the demons
            // and announce the arrival.
            if (!d.missionSpawned() && level.m_46472_() == Level.f_46428_ && level.m_46462_()
                    && horizontalDist(player.m_20185_(), player.m_20189_(), d) <= ARRIVE_RADIUS) {
                spawnTargets(player, d);
                CrowEntity.deliver(player, Component.m_237115_("message.quavovia.mission_structure_arrived")
                    .m_130940_(ChatFormatting.RED));
            }
            return;
        }

        // Once the demons have spawned, the missionSpawned flag set in spawnTargets stops a
        // respawn on every later tick.
        if (!d.missionSpawned()
                && level.m_46472_() == Level.f_46428_               // overworld only
                && level.m_46462_()                                 // only at night
                && horizontalDist(player.m_20185_(), player.m_20189_(), d) <= ARRIVE_RADIUS) {
            spawnTargets(player, d);
        }
    }

    /**
     * Places missionNeeded demons evenly around the mission point and returns how many were
     * actually created. Spawned is marked even if some creations returned null.
     */
    public static int spawnTargets(ServerPlayer player, SlayerData d) {
        ServerLevel level = player.m_284548_();
        int spawned = 0;
        for (int i = 0; i < d.missionNeeded(); i++) {
            // The demons are spread evenly by angle. For example, 4 demons sit at 0°, 90°, 180°
            // and 270°.
            double a = (Math.PI * 2.0 * i) / d.missionNeeded();
            // horde demons ring the point at a fixed 6 blocks; structure demons scatter 8–15 blocks out.
            double r = (d.missionKind() == KIND_HORDE) ? 6.0 : (8 + level.f_46441_.m_188503_(8));
            int x = (int) (d.missionX() + Math.cos(a) * r);
            int z = (int) (d.missionZ() + Math.sin(a) * r);
            // The Y value is taken from the surface heightmap, ignoring leaves, so demons are
            // placed on top of the terrain at that column.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            DemonEntity demon = ModEntities.DEMON.get().m_20615_(level);
            if (demon != null) {
                // The +0.5 centres each demon on its block.
                demon.m_7678_(x + 0.5, y, z + 0.5, 0f, 0f);
                demon.m_21530_();
                demon.m_6710_(player);
                level.m_7967_(demon);
                spawned++;
            }
        }
        d.setMissionSpawned(true);
        if (d.missionKind() == KIND_HORDE) {
            CrowEntity.deliver(player, Component.m_237115_("message.quavovia.mission_arrived")
                .m_130940_(ChatFormatting.RED));
        }
        // (structure missions send their arrival message separately in tick())
        ModNetwork.sync(player);
        return spawned;
    }

    /** Credit a demon kill that falls within the assigned zone toward the mission. */
    public static void onKill(ServerPlayer player, SlayerData d, LivingEntity dead) {
        // Kills count only after the spawn has happened. Any demon-tagged entity killed in the
        // zone counts, not only the ones spawned for the mission.
        if (!d.missionActive() || !d.missionSpawned() || !ModTags.isDemon(dead)) return;
        // KILL_RADIUS is 48, wider than the arrival radius of 40, so demons scattered up to 15
        // blocks out can still be credited after moving a little.
        if (horizontalDist(dead.m_20185_(), dead.m_20189_(), d) > KILL_RADIUS) return;
        d.addMissionKill();
        if (d.missionKills() >= d.missionNeeded()) {
            if (d.missionKind() != KIND_HORDE) completeStructure(player, d);
            else complete(player, d);
        } else {
            // Progress is shown only while the kill count is still below missionNeeded.
            player.m_5661_(Component.m_237110_("message.quavovia.mission_progress",
                d.missionKills(), d.missionNeeded()), true);
        }
    }

    public static void complete(ServerPlayer player, SlayerData d) {
        // The mission ends before rewards are handed out, with a 6000-tick cooldown, so a further
        // kill finds no active mission and cannot complete it again.
        d.endMission(player.m_9236_().m_46467_() + 6000L);
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 2));
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 1));
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.RECOVERY_POTION.get(), 1));
        CombatEvents.awardPoints(player, d, BONUS_POINTS, false);
        CrowEntity.deliver(player, Component.m_237110_("message.quavovia.mission_done", BONUS_POINTS)
            .m_130940_(ChatFormatting.GOLD));
        ModNetwork.sync(player);
    }

    /** Structure mission cleared: richer bounty (more materials + a stat-reset serum), a
     *  bigger point award and a quest reward. */
    public static void completeStructure(ServerPlayer player, SlayerData d) {
        // The kind is captured before endMission so that the completion message below reflects the
        // mission that was just cleared.
        int kind = d.missionKind();
        d.endMission(player.m_9236_().m_46467_() + 6000L);
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.SCARLET_IRON_INGOT.get(), 4));
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.SCARLET_CRYSTAL.get(), 2));
        SmithLogic.giveOrDrop(player, new ItemStack(ModItems.STAT_RESET_SERUM.get(), 1));
        // The structure award is BONUS_POINTS * 3 = 6 points.
        CombatEvents.awardPoints(player, d, BONUS_POINTS * 3, false);
        com.quavovia.data.StatLogic.questReward(player, d);
        CrowEntity.deliver(player, Component.m_237115_(
            kind == KIND_SPIDER ? "message.quavovia.mission_spider_done" : "message.quavovia.mission_drum_done")
            .m_130940_(ChatFormatting.GOLD));
        ModNetwork.sync(player);
    }

    /** Simply discard the active mission. */
    public static void clear(ServerPlayer player) {
        // Ending with a cooldown of 0 leaves the player eligible at the very next nightfall
        // window. If the capability is absent nothing changes, but a sync is still sent.
        ModCapabilities.get(player).ifPresent(d -> d.endMission(0));
        ModNetwork.sync(player);
    }

    /** Horizontal distance from a point to the assigned zone's centre (Y ignored). */
    private static double horizontalDist(double px, double pz, SlayerData d) {
        // The +0.5 measures from the centre of the mission block, matching where spawnTargets puts
        // the demons.
        double dx = px - (d.missionX() + 0.5);
        double dz = pz - (d.missionZ() + 0.5);
        return Math.sqrt(dx * dx + dz * dz);
    }

    private MissionLogic() {}
}
