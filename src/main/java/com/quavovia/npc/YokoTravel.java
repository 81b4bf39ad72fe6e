package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.command.ModCommands;
import com.quavovia.registry.ModDimensions;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/**
 * Travel into and out of the Yoko Mountain dimension. Entering remembers where
 * the player left from; leaving returns them there, or to the overworld spawn.
 */
public final class YokoTravel {

    /**
     * ENTERED is also returned when the player is already inside. FAILED means there is no
     * capability or the dimension is absent.
     */
    public enum Result { ENTERED, LEFT, NOT_THERE, FAILED }

    /** True if a Smith is within 8 blocks of the player. */
    public static boolean nearSmith(ServerPlayer p) {
        return !p.m_9236_().m_45976_(SmithEntity.class,
                p.m_20191_().m_82400_(8.0)).isEmpty();
    }

    public static Result enter(ServerPlayer p) {
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        ServerLevel yoko = p.f_8924_.m_129880_(ModDimensions.YOKO_MOUNTAIN);
        if (d == null || yoko == null) return Result.FAILED;
        // Already inside: return before the return point is overwritten, or it would point into
        // Yoko itself.
        if (p.m_9236_().m_46472_() == ModDimensions.YOKO_MOUNTAIN) return Result.ENTERED;

        // Remember where the player left from, so they can return to it
        d.setYokoReturn(p.m_9236_().m_46472_().m_135782_().toString(),
                p.m_20183_().m_121878_());

        // Random arrival point within 48 blocks of the origin
        int ox = p.m_217043_().m_188503_(97) - 48;
        int oz = p.m_217043_().m_188503_(97) - 48;
        BlockPos safe = ModCommands.findSafeSpawn(yoko, ox, oz);

        // Effects play at the departure spot here and at the arrival spot after the teleport.
        fx(p);
        // Adding 0.5 centres the player on the block.
        p.m_8999_(yoko, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, p.m_146908_(), 0f);
        p.f_19789_ = 0f;
        fx(p);
        p.m_5661_(Component.m_237115_("message.quavovia.yoko_entered")
                .m_130940_(ChatFormatting.GOLD), true);
        return Result.ENTERED;
    }

    public static Result leave(ServerPlayer p) {
        if (p.m_9236_().m_46472_() != ModDimensions.YOKO_MOUNTAIN) return Result.NOT_THERE;
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);

        ServerLevel home = null;
        BlockPos dest = null;
        // A position of 0L means no return point. leave() writes 0L after use, so each stored
        // point is used once.
        if (d != null && d.yokoReturnPos() != 0L) {
            home = p.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(d.yokoReturnDim())));
            dest = BlockPos.m_122022_(d.yokoReturnPos());
        }
        // No stored return point, or its dimension is missing:
        // fall back to a safe spot at the overworld spawn
        if (home == null || home.m_46472_() == ModDimensions.YOKO_MOUNTAIN) {
            home = p.f_8924_.m_129783_();
            dest = ModCommands.findSafeSpawn(home,
                    home.m_220360_().m_123341_(), home.m_220360_().m_123343_());
        }

        fx(p);
        p.m_8999_(home, dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5,
                p.m_146908_(), p.m_146909_());
        p.f_19789_ = 0f;
        fx(p);
        // Cleared only after the teleport. Position 0 marks the return point as used.
        if (d != null) d.setYokoReturn(Level.f_46428_.m_135782_().toString(), 0L);
        return Result.LEFT;
    }

    /**
     * Plays at the player's current position, so the call order decides which end gets the effect.
     */
    static void fx(ServerPlayer p) {
        p.m_284548_().m_8767_(ParticleTypes.f_123796_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.6f, 1.3f);
    }

    private YokoTravel() {}
}
