package com.quavovia.boss;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Nakime as an overworld encounter: at night there is a small chance,
 * checked periodically, that she spawns near an eligible slayer, as long
 * as the castle Nakime has not been slain and no wild one is alive.
 */
public final class NakimeSpawner {

    public static final int CHECK_INTERVAL = 600; // ~30s
    public static final int CHANCE = 30;          // 1-in-N per check at night

    private NakimeSpawner() {}

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Only every 600th tick is checked. At 1-in-30 odds that is about 30 checks, or 900 s of
        // night, per spawn roll that succeeds.
        if (server.m_129921_() % CHECK_INTERVAL != 0) return;
        ServerLevel level = server.m_129783_();
        CastleProgress progress = CastleProgress.get(server);
        if (progress.castleNakimeSlain()) return;
        // Short-circuit means the random draw is only consumed at night.
        if (!isNight(level) || level.f_46441_.m_188503_(CHANCE) != 0) return;

        List<ServerPlayer> eligiblePlayers = level.m_6907_().stream()
            .filter(NakimeSpawner::eligible)
            .toList();
        if (eligiblePlayers.isEmpty()) return;
        // The target is picked uniformly among eligible players.
        ServerPlayer victim = eligiblePlayers.get(level.f_46441_.m_188503_(eligiblePlayers.size()));
        trySpawnNear(victim);
    }

    public static boolean isNight(ServerLevel level) {
        // The modulo keeps the window valid on every day. Night is 13000 to 22499, which is 9500
        // of each 24000 ticks.
        long t = level.m_46468_() % 24000;
        return t >= 13000 && t < 22500;
    }

    public static boolean eligible(ServerPlayer player) {
        if (player.m_5833_() || player.m_7500_()) return false;
        // A player without the capability counts as ineligible.
        SlayerData slayer = ModCapabilities.get(player).resolve().orElse(null);
        return slayer != null && slayer.isSlayer() && slayer.passedSelection();
    }

    /** The live wild Nakime, or null; clears the stored id when she is
     *  dead or not loaded. */
    @Nullable
    public static NakimeEntity current(MinecraftServer server) {
        CastleProgress progress = CastleProgress.get(server);
        if (progress.wildNakime() == null) return null;
        if (server.m_129783_().m_8791_(progress.wildNakime()) instanceof NakimeEntity n
                && n.m_6084_()) {
            return n;
        }
        // A stored id whose entity is dead or unloaded is dropped, which frees the slot for a new
        // spawn.
        progress.setWildNakime(null);
        return null;
    }

    /** Spawn Nakime at the surface 20-28 blocks from the given player,
     *  if none is alive in the overworld. */
    @Nullable
    public static NakimeEntity trySpawnNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Wild Nakime only ever spawns in the overworld.
        if (level != level.m_7654_().m_129783_()) return null;
        if (current(level.m_7654_()) != null) return null;

        NakimeEntity nakime = ModEntities.NAKIME.get().m_20615_(level);
        if (nakime == null) return null;
        double angle = level.f_46441_.m_188500_() * Math.PI * 2;
        // The distance ranges from 20 to just under 28 blocks, in any direction.
        double distance = 20 + level.f_46441_.m_188500_() * 8;
        int x = (int) (player.m_20185_() + Math.cos(angle) * distance);
        int z = (int) (player.m_20189_() + Math.sin(angle) * distance);
        BlockPos spot = NakimeEntity.surface(level, x, z);
        nakime.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
            level.f_46441_.m_188501_() * 360, 0);
        nakime.m_6518_(level, level.m_6436_(spot), MobSpawnType.EVENT, null, null);
        level.m_7967_(nakime);
        CastleProgress.get(level.m_7654_()).setWildNakime(nakime.m_20148_());
        level.m_5594_(null, spot, SoundEvents.f_12171_.m_203334_(), SoundSource.HOSTILE, 6f, 0.5f);
        return nakime;
    }
}
