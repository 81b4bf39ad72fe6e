package com.quavovia.demon;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

/**
 * The Infinity Castle dimension: entered and left with the biwa, arriving at a fixed stage.
 */
public final class InfinityCastle {

    /** Where players arrive in the castle. */
    public static final BlockPos STAGE = InfinityMaze.STAGE;

    public static final double RESCUE_Y = 8.0;

    /** The six upper-moon chambers plus the Kaigaku one. */
    public enum Chamber { UPPER_6, UPPER_5, UPPER_4, UPPER_3, UPPER_2, UPPER_1, KAIGAKU }

    /** Always true. */
    public static boolean isBuilt(ServerLevel castle) {
        return true;
    }

    /** Loads the stage chunk and reports whether there is a block under the stage. */
    public static boolean ensureBuilt(ServerLevel castle) {
        // The stage chunk is loaded first so the check below reads the actual block under STAGE.
        castle.m_46865_(STAGE);
        return !castle.m_8055_(STAGE.m_7495_()).m_60795_();
    }

    public enum Result { ENTERED, LEFT, NOT_ALLOWED, FAILED }

    /**
     * Toggle the castle: from outside, step in; from the castle, return to where you were. NOT_ALLOWED when the
     * player is not a kizuki-ranked demon and not in creative.
     */
    public static Result useBiwa(ServerPlayer player) {
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        // Players without capability data are refused even in creative, since creative only skips
        // the rank check. This runs before the dimension test, so it also decides whether the
        // player can leave.
        if (d == null || !(canEnter(d) || player.m_7500_())) return Result.NOT_ALLOWED;
        if (player.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE) {
            leave(player, d);
            return Result.LEFT;
        }
        return enter(player, d) ? Result.ENTERED : Result.FAILED;
    }

    /** Only demons of kizuki rank may enter. */
    public static boolean canEnter(SlayerData d) {
        return d.isDemon() && DemonLogic.rank(d).isKizuki();
    }

    /** Remember where to send the player back from, then put them in the castle at the stage. */
    public static boolean enter(ServerPlayer player, SlayerData d) {
        MinecraftServer server = player.f_8924_;
        ServerLevel castle = server.m_129880_(ModDimensions.INFINITY_CASTLE);
        // Returning here keeps any earlier return record, which is only overwritten once the stage
        // passes the check.
        if (castle == null || !ensureBuilt(castle)) return false;
        d.setCastleReturn(player.m_9236_().m_46472_().m_135782_().toString(), player.m_20183_().m_121878_());
        // Effects play once at the old spot before the teleport and once at the stage after it.
        biwaFx(player);
        // Arrival is at the centre of the stage block with pitch reset to 0, whereas leave keeps
        // the current pitch.
        player.m_8999_(castle, STAGE.m_123341_() + 0.5, STAGE.m_123342_(), STAGE.m_123343_() + 0.5, player.m_146908_(), 0f);
        // Cleared so fall distance gathered before the teleport is not carried into arrival.
        player.f_19789_ = 0f;
        biwaFx(player);
        return true;
    }

    /** Leave the castle and return to the saved position (world spawn if the record is missing or invalid). */
    public static void leave(ServerPlayer player, SlayerData d) {
        MinecraftServer server = player.f_8924_;
        ServerLevel to = level(server, d.castleReturnDim());
        BlockPos at = BlockPos.m_122022_(d.castleReturnPos());
        // A saved position of 0L counts as no record. A return dimension equal to the castle also
        // falls back, since it would leave the player inside.
        if (to == null || d.castleReturnPos() == 0L || to.m_46472_() == ModDimensions.INFINITY_CASTLE) {
            to = server.m_129783_();
            at = ModCommands.findSafeSpawn(to, to.m_220360_().m_123341_(), to.m_220360_().m_123343_());
        }
        biwaFx(player);
        player.m_8999_(to, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0f;
        biwaFx(player);
    }

    /** Teleport to the stage within the current level, clearing motion and fall distance. */
    public static void toStage(ServerPlayer player) {
        player.m_6021_(STAGE.m_123341_() + 0.5, STAGE.m_123342_(), STAGE.m_123343_() + 0.5);
        player.m_20334_(0, 0, 0);
        player.f_19789_ = 0f;
        biwaFx(player);
    }

    @Nullable
    private static ServerLevel level(MinecraftServer server, String dimId) {
        // An id that fails to parse gives null, which leave treats as a missing dimension.
        ResourceLocation id = ResourceLocation.m_135820_(dimId);
        return id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
    }

    private static void biwaFx(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12171_.m_203334_(), SoundSource.PLAYERS, 1.2F, 0.5F);
        player.m_284548_().m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0,
            player.m_20189_(), 40, 0.4, 0.8, 0.4, 0.3);
    }

    private InfinityCastle() { }
}
