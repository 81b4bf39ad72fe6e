/*
 * Builds the staff-only `/krds` command tree, open at permission level 2. Its branches edit the
 * calling player's SlayerData capability, spawn bosses, change server-wide castle progress and
 * move the player between dimensions. Most handlers run in the same order: get the player (which
 * throws if the source is not a player), fetch the capability, change it, then call
 * ModNetwork.sync so the client sees the new values. Handlers return 1 when they act and 0 when a
 * lookup fails, and that number is the command's result. The teleport handler relies on
 * findSafeSpawn and isStandable to choose a standing spot in the target column.
 */
package com.quavovia.command;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.data.StatLogic;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.TrialLogic;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * {@code /krds ...} — staff-only trainer command for setting up characters and
 * exercising the content. Op level 2 required.
 */
public final class ModCommands {

    /**
     * Called with the RegisterCommandsEvent. The permission check sits on the root literal, so no
     * child branch can be reached without it. The word arguments accept any single token, and
     * their suggestions only propose known ids, so handlers must still deal with ids that match
     * nothing.
     */
    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("krds")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("family")
                        .then(Commands.argument("family", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Family.values()).map(Family::id), b))
                                .executes(ctx -> setFamily(ctx, null))
                                .then(Commands.argument("breathing", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                                java.util.Arrays.stream(Breathing.values()).map(Breathing::id), b))
                                        .executes(ctx -> setFamily(ctx, StringArgumentType.getString(ctx, "breathing"))))))
                .then(Commands.literal("breathing")
                        .then(Commands.argument("breathing", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(Breathing.values()).map(Breathing::id), b))
                                .executes(ModCommands::setBreathing)))
                .then(Commands.literal("reset").executes(ModCommands::reset))
                .then(Commands.literal("demon")
                        .executes(ctx -> becomeDemon(ctx, null))
                        .then(Commands.argument("art", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(BloodArt.values()).map(BloodArt::id), b))
                                .executes(ctx -> becomeDemon(ctx, StringArgumentType.getString(ctx, "art")))))
                .then(Commands.literal("statpoints")
                        .then(Commands.argument("points", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    // The argument's minimum of 0 makes the parser reject negative
                                    // values before this runs. The value replaces the current stat
                                    // points rather than adding to them.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    ModCapabilities.get(p).ifPresent(d -> d.setStatPoints(
                                            IntegerArgumentType.getInteger(ctx, "points")));
                                    ModNetwork.sync(p);
                                    return 1;
                                })))
                .then(Commands.literal("statreset")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // StatLogic.reset gets both the player and the data, and the sync that
                            // follows runs even when the capability is absent.
                            ModCapabilities.get(p).ifPresent(d -> StatLogic.reset(p, d));
                            ModNetwork.sync(p);
                            return 1;
                        }))
                .then(Commands.literal("feed")
                        .then(Commands.argument("points", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    // The same zero-minimum parse applies, and the kill points are
                                    // overwritten, not increased.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    ModCapabilities.get(p).ifPresent(d -> {
                                        // The rank is captured before the points change so that
                                        // checkRankUp can compare the old rank with the new one.
                                        // Capturing it after setKillPoints would make both ranks
                                        // equal.
                                        var before = DemonLogic.rank(d);
                                        d.setKillPoints(IntegerArgumentType.getInteger(ctx, "points"));
                                        // Stats and rank health are recomputed for every player,
                                        // but a rank-up check runs only when the data marks a
                                        // demon.
                                        CombatEventsBridge.health(p, d);
                                        if (d.isDemon()) DemonLogic.checkRankUp(p, d, before);
                                    });
                                    ModNetwork.sync(p);
                                    return 1;
                                })))
                .then(Commands.literal("gourd")
                        .then(Commands.argument("level", IntegerArgumentType.integer(0, 5))
                                .executes(ModCommands::setGourd)))
                .then(Commands.literal("unlockall").executes(ModCommands::unlockAll))
                .then(Commands.literal("selection")
                        .then(Commands.literal("start").executes(ctx -> {
                            // The trial is started at the block the player is standing on. This
                            // branch and the pass branch below leave any sync to TrialLogic.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            TrialLogic.start(p, p.blockPosition());
                            return 1;
                        }))
                        .then(Commands.literal("pass").executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            ModCapabilities.get(p).ifPresent(d -> TrialLogic.pass(p, d));
                            return 1;
                        }))
                        .then(Commands.literal("reset").executes(ctx -> {
                            // Clearing the trial and the passed-selection flag together lets the
                            // selection start again from scratch.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            ModCapabilities.get(p).ifPresent(d -> {
                                d.clearTrial();
                                d.setPassedSelection(false);
                            });
                            ModNetwork.sync(p);
                            return 1;
                        })))
                .then(Commands.literal("mission")
                        .then(Commands.literal("assign").executes(ctx -> {
                            // Both the assign and clear branches leave syncing to MissionLogic;
                            // clear is handed the player alone, not the data.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            ModCapabilities.get(p).ifPresent(d -> MissionLogic.assign(p, d));
                            return 1;
                        }))
                        .then(Commands.literal("clear").executes(ctx -> {
                            MissionLogic.clear(ctx.getSource().getPlayerOrException());
                            return 1;
                        })))
                .then(Commands.literal("rank")
                        .then(Commands.argument("rank", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(SlayerRank.values()).map(SlayerRank::id), b))
                                .executes(ModCommands::setRank)))
                .then(Commands.literal("breath")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0)).executes(ModCommands::setBreath)))
                .then(Commands.literal("grade")
                        .then(Commands.argument("grade", IntegerArgumentType.integer(0, 4)).executes(ModCommands::setGrade)))
                .then(Commands.literal("nakime")
                        .executes(ctx -> {
                            // A null result from trySpawnNear makes the command send the failure
                            // message and return 0; otherwise it returns 1.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            com.quavovia.boss.NakimeEntity n =
                                    com.quavovia.boss.NakimeSpawner.trySpawnNear(p);
                            if (n == null) ctx.getSource().sendFailure(Component.translatable("command.quavovia.nakime_exists"));
                            return n == null ? 0 : 1;
                        }))
                .then(Commands.literal("boss")
                        .then(Commands.argument("boss", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(com.quavovia.boss.BossKind.values())
                                                .map(com.quavovia.boss.BossKind::id), b))
                                // Spawns a boss a few blocks in front of you (horizontally); Daki and Gyutaro come as a pair.
                                .executes(ctx -> {
                                    // The loop looks for the BossKind whose id equals the typed
                                    // word. `kinds` holds a single kind or null, and an unknown id
                                    // returns 0 without sending any message.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    String id = StringArgumentType.getString(ctx, "boss");
                                    var kinds = java.util.Arrays.stream(com.quavovia.boss.BossKind.values())
                                            .filter(k -> k.id().equals(id)).findFirst().orElse(null);
                                    if (kinds == null) return 0;
                                    // The look vector is scaled by 4 on x and z and by 0 on y, so
                                    // the spawn stays at the player's height. A unit look of (0.6,
                                    // -0.8, 0) gives an offset of 2.4 blocks east, and looking
                                    // straight north gives a full 4 blocks. The steeper the pitch,
                                    // the closer the spawn.
                                    Vec3 at = p.position().add(p.getLookAngle().multiply(4.0, 0.0, 4.0));
                                    // Either of the two ids leads to spawnPair, so typing one of
                                    // them spawns the pair together.
                                    if (kinds == com.quavovia.boss.BossKind.DAKI
                                            || kinds == com.quavovia.boss.BossKind.GYUTARO) {
                                        com.quavovia.boss.Bosses.UpperSix.spawnPair(p.serverLevel(), at);
                                    } else {
                                        // Every other kind is created from its registered type,
                                        // placed at the offset with yaw and pitch 0, then added to
                                        // the server level.
                                        com.quavovia.boss.BossEntity b =
                                                (com.quavovia.boss.BossEntity)
                                                        com.quavovia.boss.BossDirector.typeOf(kinds).create(p.serverLevel());
                                        b.moveTo(at.x, at.y, at.z, 0, 0);
                                        p.serverLevel().addFreshEntity(b);
                                    }
                                    return 1;
                                })))
                // Marks all Upper Moons as defeated, or resets the castle progress.
                .then(Commands.literal("progress")
                        .then(Commands.literal("complete")
                                .executes(ctx -> {
                                    // CastleProgress is fetched from the server, so this changes
                                    // progress for the whole server, not just the caller. Passing
                                    // true to sendSuccess also broadcasts the message to other
                                    // operators.
                                    com.quavovia.boss.CastleProgress.get(ctx.getSource().getServer())
                                            .completeUpperMoons();
                                    ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.progress_complete"), true);
                                    return 1;
                                }))
                        .then(Commands.literal("reset")
                                .executes(ctx -> {
                                    // Resets the same server-wide progress object and broadcasts
                                    // the result the same way.
                                    com.quavovia.boss.CastleProgress.get(ctx.getSource().getServer()).reset();
                                    ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.progress_reset"), true);
                                    return 1;
                                })))
                // Spawn Muzan near the player; fails when he can't be spawned.
                .then(Commands.literal("muzan")
                        .executes(ctx -> {
                            // A null from spawnNear sends the muzan_done failure message and
                            // returns 0.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            com.quavovia.boss.MuzanEntity m =
                                    com.quavovia.boss.MuzanEntity.spawnNear(p);
                            if (m == null) ctx.getSource().sendFailure(Component.translatable("command.quavovia.muzan_done"));
                            return m == null ? 0 : 1;
                        }))
                .then(Commands.literal("structmission")
                        .then(Commands.literal("spider").executes(ctx -> structMission(ctx, 1)))
                        .then(Commands.literal("drum").executes(ctx -> structMission(ctx, 2))))
                .then(Commands.literal("nezuko")
                        .executes(ctx -> {
                            // Unlike the Nakime and Muzan branches, a null result here returns 0
                            // without sending any message.
                            com.quavovia.entity.NezukoEntity n =
                                    com.quavovia.boss.BossDirector.trySpawnNezuko(
                                            ctx.getSource().getPlayerOrException());
                            return n == null ? 0 : 1;
                        }))
                .then(Commands.literal("castletrap")
                        .executes(ctx -> {
                            // Force a castle trap to fire on the player (Castle only).
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // Outside the castle dimension this returns 0 without trying. Inside,
                            // the current game time is handed to CastleTraps.trigger, and its
                            // boolean result becomes 1 or 0.
                            if (p.level().dimension() != com.quavovia.registry.ModDimensions.INFINITY_CASTLE) return 0;
                            return com.quavovia.boss.CastleTraps.trigger(p, p.serverLevel(),
                                    p.serverLevel().getGameTime()) ? 1 : 0;
                        }))
                .then(Commands.literal("castlerooms")
                        .executes(ctx -> {
                            // Reset the Infinity Castle's rooms.
                            net.minecraft.server.level.ServerLevel castle =
                                    ctx.getSource().getServer().getLevel(com.quavovia.registry.ModDimensions.INFINITY_CASTLE);
                            // getLevel gives null when the server has no level for the castle key.
                            // The command still returns 1 in that case, having reset nothing.
                            if (castle != null) com.quavovia.boss.CastleRooms.get(castle).reset();
                            return 1;
                        }))
                // Toggle the Infinity Castle: enter it, or leave when already inside.
                .then(Commands.literal("castle").executes(ctx -> {
                    // Whether the player enters or leaves depends on the dimension at the moment
                    // the command runs. Nothing happens if the capability is absent, yet the
                    // command still returns 1.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ModCapabilities.get(p).ifPresent(d -> {
                        if (p.level().dimension() == com.quavovia.registry.ModDimensions.INFINITY_CASTLE) {
                            com.quavovia.demon.InfinityCastle.leave(p, d);
                        } else {
                            com.quavovia.demon.InfinityCastle.enter(p, d);
                        }
                    });
                    return 1;
                }))
                .then(Commands.literal("yoko").executes(ctx -> teleport(ctx, com.quavovia.registry.ModDimensions.YOKO_MOUNTAIN)))
                .then(Commands.literal("home").executes(ctx -> teleport(ctx, Level.OVERWORLD))));
    }

    /**
     * breathingId is null when the optional breathing argument is left out, and the value from
     * Breathing.byId is passed on unchecked. The success message reads data.breathing() after
     * setSlayer has run, so it names whatever breathing the data ends up with.
     */
    private static int setFamily(CommandContext<CommandSourceStack> ctx, String breathingId)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Family family = Family.byId(StringArgumentType.getString(ctx, "family"));
        if (family == null) {
            ctx.getSource().sendFailure(Component.translatable("command.quavovia.unknown_family"));
            return 0;
        }
        // resolve() turns the LazyOptional into an Optional, so a missing capability becomes null
        // and the command returns 0.
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return 0;
        SlayerLogic.setSlayer(data, family, breathingId == null ? null : Breathing.byId(breathingId));
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.family_set",
                Component.translatable(family.translationKey()),
                Component.translatable(data.breathing().translationKey())), false);
        return 1;
    }

    /**
     * Returns 0 without any message when the capability is missing, the id matches no breathing,
     * or the player is not a slayer.
     */
    private static int setBreathing(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Breathing br = Breathing.byId(StringArgumentType.getString(ctx, "breathing"));
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null || br == null || !data.isSlayer()) return 0;
        // Form numbers belong to a style — switching styles drops the old selection/progress.
        if (data.breathing() != br) {
            data.setSelectedForm(0);
            // All 16 form-use slots are zeroed; unlockAll fills the same 16 slots.
            for (int i = 0; i < 16; i++) data.setFormUses(i, 0);
        }
        data.setBreathing(br);
        // Breath is refilled only after the new style is stored, so maxBreath is read from the
        // data as it now stands.
        data.setBreath(data.maxBreath());
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.breathing_set",
                Component.translatable(br.translationKey())), false);
        return 1;
    }

    /**
     * The art stays null when the argument is left out. setDemon changes the data before
     * onBecameDemon runs, so the follow-up sees the demon state.
     */
    private static int becomeDemon(CommandContext<CommandSourceStack> ctx, String artId) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) return 0;
        BloodArt art = artId == null ? null : BloodArt.byId(artId);
        DemonLogic.setDemon(data, art);
        DemonLogic.onBecameDemon(player, data);
        ModNetwork.sync(player);
        return 1;
    }

    /**
     * Rank health is reapplied after resetAll so the player's health follows the data as reset,
     * not the old rank.
     */
    private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ModCapabilities.get(player).ifPresent(d -> {
            d.resetAll();
            com.quavovia.event.CombatEvents.applyRankHealth(player, d);
        });
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.reset"), false);
        return 1;
    }

    /**
     * The argument limits the level to 0 through 5, and progress toward the next level restarts at
     * 0 whatever level is set.
     */
    private static int setGourd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int level = IntegerArgumentType.getInteger(ctx, "level");
        ModCapabilities.get(player).ifPresent(d -> {
            d.setGourdLevel(level);
            d.setGourdProgress(0);
        });
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.quavovia.gourd_set", level), false);
        return 1;
    }

    /** Debug/test helper: unlock every breathing form + the Gourd so you can play end-to-end. */
    private static int unlockAll(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Sets the gourd to level 5, the top value the gourd command accepts, and writes 999 uses
        // into each of the 16 form slots. It then refills breath to the data's maximum.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ModCapabilities.get(player).ifPresent(d -> {
            d.setGourdLevel(5);
            for (int i = 0; i < 16; i++) d.setFormUses(i, 999);
            d.setBreath(d.maxBreath());
        });
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable("command.quavovia.unlockall"), false);
        return 1;
    }

    /**
     * The loop checks every rank without breaking, so if two ranks shared an id the last one would
     * win. An unknown id returns 0 without a message.
     */
    private static int setRank(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "rank");
        SlayerRank rank = null;
        for (SlayerRank r : SlayerRank.values()) if (r.id().equals(id)) rank = r;
        if (rank == null) return 0;
        // target is a final copy of rank so the lambda below can capture it.
        final SlayerRank target = rank;
        // Kill points are set to the rank's own points value. The upper-moon flag is true only for
        // HASHIRA and is cleared for every other rank, so moving down from HASHIRA also clears it.
        ModCapabilities.get(player).ifPresent(d -> {
            d.setKillPoints(target.points());
            d.setUpperMoonSlain(target == SlayerRank.HASHIRA);
            com.quavovia.event.CombatEvents.applyRankHealth(player, d);
        });
        ModNetwork.sync(player);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.quavovia.rank_set", Component.translatable(target.translationKey())), false);
        return 1;
    }

    /**
     * The float argument rejects negatives, but nothing here caps the value at maxBreath.
     */
    private static int setBreath(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        float value = FloatArgumentType.getFloat(ctx, "value");
        ModCapabilities.get(player).ifPresent(d -> d.setBreath(value));
        ModNetwork.sync(player);
        return 1;
    }

    /**
     * Only a Nichirin sword in the main hand is accepted. The grade is written straight onto the
     * held stack, and this method makes no ModNetwork.sync call.
     */
    private static int setGrade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof NichirinSwordItem)) {
            ctx.getSource().sendFailure(Component.translatable("command.quavovia.hold_sword"));
            return 0;
        }
        int grade = IntegerArgumentType.getInteger(ctx, "grade");
        // Grade is limited to 0–4 by the argument, and each value has its own
        // grade.quavovia.<n> translation key.
        NichirinSwordItem.setGrade(held, grade);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.quavovia.grade_set", Component.translatable("grade.quavovia." + grade)), false);
        return 1;
    }

    /**
     * Returns 0 with a message when the server has no level for the key.
     */
    private static int teleport(CommandContext<CommandSourceStack> ctx,
                                net.minecraft.resources.ResourceKey<Level> dim) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel target = ctx.getSource().getServer().getLevel(dim);
        if (target == null) {
            ctx.getSource().sendFailure(Component.translatable("command.quavovia.no_dimension"));
            return 0;
        }
        // The overworld uses its shared spawn column, and every other dimension uses the column at
        // x 0, z 0. With a shared spawn at (120, 70, -45), only 120 and -45 are passed on, and the
        // height comes from findSafeSpawn.
        BlockPos base = dim == Level.OVERWORLD ? target.getSharedSpawnPos() : BlockPos.ZERO;
        BlockPos safe = findSafeSpawn(target, base.getX(), base.getZ());
        // Center x/z on the block, keeping the player's view direction.
        player.teleportTo(target, safe.getX() + 0.5, safe.getY(), safe.getZ() + 0.5,
                player.getYRot(), player.getXRot());
        return 1;
    }

    /**
     * A standable spawn in the column at {@code (x, z)}: the slot directly above the
     * heightmap surface if it really is a clean standing spot (solid floor + two air blocks), else the
     * top-most spot below build height with a solid floor and two air blocks. Nothing found falls back
     * to the heightmap slot, but never below sea level + 1.
     */
    public static BlockPos findSafeSpawn(ServerLevel level, int x, int z) {
        // Shifting right by 4 gives chunk coordinates and masking with 15 gives the position
        // inside the chunk. For example x = -17 maps to chunk -2, local 15, because the shift
        // rounds toward negative infinity.
        net.minecraft.world.level.chunk.LevelChunk chunk = level.getChunk(x >> 4, z >> 4);
        // The chunk heightmap gives the y of the top motion-blocking block, so surface + 1 is the
        // first block above it, where the feet would go.
        int surface = chunk.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                x & 15, z & 15);
        int y = surface + 1;
        // The check that y is above min build height + 1 keeps feet.below() inside the world. An
        // empty column whose surface reads below the floor fails it and moves on to the scan.
        if (y > level.getMinBuildHeight() + 1 && isStandable(level, new BlockPos(x, y, z))) {
            return new BlockPos(x, y, z);
        }
        // The scan starts at max build height - 2 so that feet.above() is still inside the world.
        // It ends just above min build height + 1 for the same reason as the first check.
        for (int ty = level.getMaxBuildHeight() - 2; ty > level.getMinBuildHeight() + 1; ty--) {
            BlockPos p = new BlockPos(x, ty, z);
            if (isStandable(level, p)) return p;
        }
        // When no spot is found, the heightmap slot is used, raised to sea level + 1 if it sits
        // lower. A void column near the bottom of the world therefore lands at sea level + 1.
        return new BlockPos(x, Math.max(y, level.getSeaLevel() + 1), z);
    }

    /** A player can stand with feet at {@code feet}: solid block below, two air blocks at/above. */
    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        // The block under the feet must be solid, and both the feet block and the head block must
        // be air. Liquids and plants are not air, so a spot under water or inside grass fails.
        net.minecraft.world.level.block.state.BlockState below = level.getBlockState(feet.below());
        return below.isSolid()
                && level.getBlockState(feet).isAir()
                && level.getBlockState(feet.above()).isAir();
    }

    private static int structMission(CommandContext<CommandSourceStack> ctx, int kind) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // A one-element array lets the lambda record its result. It stays false when the
        // capability is absent, so that case also sends the no_structure failure message.
        boolean[] ok = {false};
        ModCapabilities.get(p).ifPresent(d -> ok[0] = MissionLogic.assignStructure(p, d, kind));
        if (!ok[0]) ctx.getSource().sendFailure(Component.translatable("command.quavovia.no_structure"));
        return ok[0] ? 1 : 0;
    }

    /** Recomputes stats, then reapplies the rank health. */
    private static final class CombatEventsBridge {
        /**
         * Stats are recomputed before applyRankHealth runs, so the health it applies is based on
         * the fresh stats.
         */
        static void health(ServerPlayer p, SlayerData d) {
            d.recomputeStats();
            com.quavovia.event.CombatEvents.applyRankHealth(p, d);
        }
    }

    /**
     * The private constructor keeps this holder of static members from being instantiated.
     */
    private ModCommands() {}
}
