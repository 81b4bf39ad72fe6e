package com.quavovia.quest;

import com.quavovia.boss.HandDemon;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.entity.DemonEntity;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.CrowEntity;
import com.quavovia.npc.SmithLogic;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The Final Selection: a demon survival test held in
 * {@link ModDimensions#FINAL_SELECTION}. Stay inside the wood long
 * enough to endure the night; if you leave or die, you fail.
 *
 * <p>State is stored on the player's {@link SlayerData} capability.
 * {@link #tick} drives completion, failure, waves and the hand demon.
 */
public final class TrialLogic {

    // --- Tunables --------------------------------------------------------
    /** Trial length in ticks (24000 = one full day). */
    public static final long DURATION = 24000L;
    /** Outside this radius (from the arena centre) you get a leaving warning. */
    public static final double WARN_RADIUS = 64.0;
    /** Outside this radius you have left the wood — the trial is failed. */
    public static final double FAIL_RADIUS = 96.0;
    /** Grace ticks after the start before demons start spawning. */
    public static final long GRACE = 200L;
    /** Hard cap of live demons kept near the player. */
    public static final int WAVE_LIMIT = 8;
    /** Demons spawned per wave tick. */
    public static final int WAVE_SIZE = 3;
    /** Elapsed time at which the hand demon may appear this trial. */
    public static final long HAND_DEMON_AT = DURATION / 4; // a quarter in
    /** Persistent-data key recording the trial the hand demon already appeared in. */
    static final String HAND_KEY = "krds_hand_demon_trial";

    /** Whether the hand demon can be summoned yet this trial. */
    public static boolean handDemonDue(ServerPlayer player, SlayerData d) {
        // A marker left by an earlier trial has a different start value, so the hand demon becomes
        // due again in each new trial.
        long marker = player.getPersistentData().m_128454_(HAND_KEY);
        return marker != d.trialStart() + 1; // encoded +1 so 0 means "never"
    }

    /** Mark the hand demon as having appeared in this trial. */
    public static void markHandDemon(ServerPlayer player, SlayerData d) {
        // This stores the same start+1 value that handDemonDue compares against, so the demon
        // stays not-due until a trial with a different start time begins.
        player.getPersistentData().m_128356_(HAND_KEY, d.trialStart() + 1);
    }

    private TrialLogic() {}

    /** Outcome of {@link #start}. */
    public enum StartResult { OK, NOT_SLAYER, ALREADY_PASSED, ALREADY_RUNNING }

    /** Lifecycle of a trial for a given player. */
    public enum Status { NONE, RUNNING, PASSED }

    /** Where the player stands in the trial, independent of where they are. */
    public static Status status(SlayerData d, long now) {
        if (!d.trialActive()) return Status.NONE;
        // The comparison is inclusive. With a start of 1000, tick 25000 is PASSED and tick 24999
        // is still RUNNING.
        return now - d.trialStart() >= DURATION ? Status.PASSED : Status.RUNNING;
    }

    // --- Start -----------------------------------------------------------

    /** Gate, then begin the trial and transport the player. */
    public static StartResult start(ServerPlayer player, BlockPos altar) {
        return start(player, altar, true);
    }

    /**
     * Gate, then begin the trial, optionally transporting the player.
     *
     * @param teleport when false the trial still starts and the altar return
     *        point is still recorded, but the player stays where they are.
     */
    public static StartResult start(ServerPlayer player, BlockPos altar, boolean teleport) {
        // A missing capability is treated the same as a non-slayer.
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        StartResult result;
        // The gates are checked in this order, so a non-slayer always gets NOT_SLAYER and a passed
        // player never gets ALREADY_RUNNING.
        if (d == null || !d.isSlayer()) {
            result = StartResult.NOT_SLAYER;
        } else if (d.passedSelection()) {
            result = StartResult.ALREADY_PASSED;
        } else if (d.trialActive()) {
            result = StartResult.ALREADY_RUNNING;
        } else {
            result = StartResult.OK;
        }
        switch (result) {
            case OK -> {
                // The return point is recorded in the player's current dimension, before any
                // teleport, so returnHome can send them back there later.
                d.setTrialReturn(player.m_9236_().m_46472_().m_135782_().toString(),
                        altar.m_7494_().m_121878_());
                // Pick a deterministic arena spot for this player first, so the
                // capability holds the centre the out-of-bounds checks measure from.
                BlockPos center = arenaCenter(player);
                // When the arena level is absent, no teleport happens and the centre stays at the
                // raw grid point.
                net.minecraft.server.level.ServerLevel arena =
                        player.f_8924_.m_129880_(ModDimensions.FINAL_SELECTION);
                if (teleport && arena != null) {
                    BlockPos safe = com.quavovia.command.ModCommands
                            .findSafeSpawn(arena, center.m_123341_(), center.m_123343_());
                    // The centre is moved to the spot actually landed on, so distance checks
                    // measure from where the player stands.
                    center = safe;
                    player.m_8999_(arena, safe.m_123341_() + 0.5, safe.m_123342_(),
                            safe.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                }
                // The clock comes from the same level as in tick, so elapsed time stays consistent
                // whichever dimension the player is in.
                long now = player.f_8924_.m_129783_().m_46467_();
                // This runs after the teleport so the stored centre is the final one.
                d.startTrial(now, center.m_121878_());
                player.m_213846_(Component.m_237115_("message.quavovia.trial_start")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11699_, SoundSource.BLOCKS, 1f, 0.8f);
                ModNetwork.sync(player);
            }
            case NOT_SLAYER ->
                    player.m_5661_(Component.m_237115_("message.quavovia.trial_not_slayer"), true);
            case ALREADY_PASSED ->
                    player.m_5661_(Component.m_237115_("message.quavovia.trial_already_passed"), true);
            case ALREADY_RUNNING ->
                    player.m_5661_(Component.m_237115_("message.quavovia.trial_running"), true);
        }
        return result;
    }

    /** Deterministic per-player arena spot on a 400x400 grid derived from the
     *  player's UUID, so players are spread into separate zones. */
    public static BlockPos arenaCenter(ServerPlayer player) {
        // Cells are 3000 blocks apart, far wider than FAIL_RADIUS, so neighbouring arenas never
        // overlap.
        int spacing = 3000;
        int gx = Math.floorMod(player.m_20148_().hashCode(), 400);
        // The unsigned shift avoids sign bits before the int cast, and floorMod keeps gz in
        // 0..399. For example, gx = 399 gives x = 4096 + 399*3000 = 1,201,096.
        int gz = Math.floorMod((int) (player.m_20148_().getLeastSignificantBits() >>> 7), 400);
        return new BlockPos(4096 + gx * spacing, 100, 4096 + gz * spacing);
    }

    // --- Per-tick logic --------------------------------------------------

    /** Advance a slayer's trial: complete, fail on wander, and spawn demons. */
    public static void tick(ServerPlayer player, SlayerData d) {
        boolean inSelection = player.m_9236_().m_46472_() == ModDimensions.FINAL_SELECTION;

        // With no trial active, only the send-home check applies.
        if (!d.trialActive()) {
            // No trial running: send anyone still standing in the wood home.
            if (inSelection) returnHome(player, d);
            return;
        }

        // Time is up — the trial is passed wherever the player stands, so
        // this runs before the dimension and wander checks.
        long now = player.f_8924_.m_129783_().m_46467_();
        if (status(d, now) == Status.PASSED) { pass(player, d); return; }

        // Leaving the dimension neither fails nor pauses the trial, because the clock keeps
        // running and the trial can pass while the player is away.
        if (!inSelection) return; // outside the arena dimension: hold state until they return

        // Distance is horizontal only, because the player's own Y is used as the target height.
        BlockPos altar = BlockPos.m_122022_(d.trialAltar());
        double dist = Math.sqrt(player.m_20275_(altar.m_123341_() + 0.5, player.m_20186_(),
                altar.m_123343_() + 0.5));

        // Wandered out of the wood — the trial ends in failure.
        if (dist > FAIL_RADIUS) {
            fail(player, d, "message.quavovia.trial_fail_left");
            return;
        }
        if (dist > WARN_RADIUS) {
            // This runs once every 20 ticks, so (now % 100) < 20 holds on one run in five.
            if ((now % 100) < 20) { // nag every 5s while outside
                player.m_5661_(Component.m_237115_("message.quavovia.trial_warn")
                        .m_130940_(ChatFormatting.RED), true);
            }
        }

        // Demon waves — start only after grace, capped near the player.
        if (now - d.trialStart() > GRACE && (now % 100) < 20) {
            spawnWave(player, WAVE_LIMIT, WAVE_SIZE);
        }
        // The hand demon appears once it is due — at most once per trial.
        if (now - d.trialStart() >= HAND_DEMON_AT && handDemonDue(player, d)) {
            // The trial is marked only when the demon actually appears, so a failed appearance is
            // retried on the next tick.
            if (HandDemon.appear(player) != null) markHandDemon(player, d);
        }
    }

    /**
     * Spawn up to {@code toSpawn} demons in a ring around the player, but never
     * push the total near the player past {@code limit}.
     */
    public static int spawnWave(ServerPlayer player, int limit, int toSpawn) {
        ServerLevel level = player.m_284548_();
        // Demons are counted in a box reaching 32 blocks out from the player's block, in every
        // direction.
        int nearby = level.m_45976_(DemonEntity.class,
                new AABB(player.m_20183_()).m_82400_(32)).size();
        int spawned = 0;
        // Both bounds stop the loop. With 6 nearby, a limit of 8 and toSpawn of 3, only 2 are
        // spawned. When nearby is already at the limit, 0 are spawned.
        for (int i = 0; i < toSpawn && nearby + spawned < limit; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            // The spawn ring lies between 10 and 20 blocks from the player.
            double dist = 10 + level.f_46441_.m_188500_() * 10;
            int x = (int) (player.m_20185_() + Math.cos(angle) * dist);
            int z = (int) (player.m_20189_() + Math.sin(angle) * dist);
            // The Y value sits on the surface heightmap, ignoring leaves, so demons land on the
            // ground rather than in tree tops.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            DemonEntity demon = (DemonEntity) ((EntityType) ModEntities.DEMON.get()).m_20615_(level);
            // A failed creation is skipped without counting it, so fewer than toSpawn may be
            // returned.
            if (demon == null) continue;
            demon.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360f, 0f);
            demon.m_6710_(player);
            level.m_7967_(demon);
            spawned++;
        }
        return spawned;
    }

    // --- Resolution ------------------------------------------------------

    public static void pass(ServerPlayer player, SlayerData d) {
        // Clearing first stops the next tick from seeing an active, expired trial and calling pass
        // again.
        d.clearTrial();
        d.setPassedSelection(true);
        returnHome(player, d);

        // Reward: nichirin sword (if missing) + uniform.
        boolean hasSword = player.m_150109_().f_35974_.stream()
                .anyMatch(s -> s.m_150930_(ModItems.NICHIRIN_SWORD.get()));
        // Only the sword is skipped when one is already held. The three uniform pieces are given
        // on every pass.
        if (!hasSword) {
            SmithLogic.giveOrDrop(player, new ItemStack((ItemLike) ModItems.NICHIRIN_SWORD.get()));
        }
        SmithLogic.giveOrDrop(player, new ItemStack((ItemLike) ModItems.UNIFORM_TOP.get()));
        SmithLogic.giveOrDrop(player, new ItemStack((ItemLike) ModItems.UNIFORM_PANTS.get()));
        SmithLogic.giveOrDrop(player, new ItemStack((ItemLike) ModItems.UNIFORM_BOOTS.get()));
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1f, 1f);
        player.m_213846_(Component.m_237115_("message.quavovia.trial_pass")
                .m_130940_(ChatFormatting.GOLD));
        // The crow delivers the welcome message.
        CrowEntity.deliver(player, Component.m_237115_("message.quavovia.crow_welcome"));
        ModNetwork.sync(player);
    }

    /**
     * Unlike pass, this leaves passedSelection unset, so the player can start another trial.
     */
    public static void fail(ServerPlayer player, SlayerData d, String reasonKey) {
        d.clearTrial();
        returnHome(player, d);
        player.m_213846_(Component.m_237115_(reasonKey).m_130940_(ChatFormatting.RED));
        ModNetwork.sync(player);
    }

    /** If the player is in the trial dimension, send them back to the recorded
     *  return point, or to the overworld spawn when none is usable. */
    public static void returnHome(ServerPlayer player, SlayerData d) {
        // Outside the trial dimension this does nothing, so the player is never moved from
        // elsewhere.
        if (player.m_9236_().m_46472_() != ModDimensions.FINAL_SELECTION) return;
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(d.trialReturnDim()));
        ServerLevel level = player.f_8924_.m_129880_(dim);
        BlockPos pos = BlockPos.m_122022_(d.trialReturnPos());
        // A packed position of 0 is treated as "no return point". Either case falls back to a safe
        // spot at the spawn of the level fail uses.
        if (level == null || d.trialReturnPos() == 0L) {
            // Safety net: don't strand them in the trial world.
            level = player.f_8924_.m_129783_();
            pos = com.quavovia.command.ModCommands.findSafeSpawn(
                    level, level.m_220360_().m_123341_(), level.m_220360_().m_123343_());
        }
        player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(),
                pos.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
    }

    /** Hook: a death during the trial fails it. */
    public static void onDeath(ServerPlayer player) {
        // Death only clears the trial and does not teleport. If the player respawns in the wood,
        // the next tick finds no trial and sends them home.
        ModCapabilities.get(player).ifPresent(cap -> {
            SlayerData d = cap;
            if (d.trialActive()) {
                d.clearTrial();
                player.m_213846_(Component.m_237115_("message.quavovia.trial_fail_died")
                        .m_130940_(ChatFormatting.RED));
                ModNetwork.sync(player);
            }
        });
    }
}
