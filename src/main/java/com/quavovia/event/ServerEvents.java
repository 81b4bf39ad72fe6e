/*
 * Hooks Forge server events for players and keeps their SlayerData capability in step with the
 * client. Login, respawn and dimension change each push a sync, and login and respawn first
 * reapply rank-based health. The end-phase player tick runs upkeep in a fixed order: stat
 * passives, the armor enchantment check, then either the demon branch, which returns early, or the
 * slayer branch. The slayer branch covers breath regen, mark particles, once-per-second castle,
 * trial, mission and awakening checks, and a throttled sync.
 */
package com.quavovia.event;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.PlayerData;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.StatLogic;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.InfinityCastle;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.network.ModNetwork;
import com.quavovia.quest.MissionLogic;
import com.quavovia.quest.TrialLogic;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEnchantments;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side lifecycle wiring: syncing on join/respawn/dimension-change and
 * per-tick demon/slayer upkeep.
 */
public final class ServerEvents {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Migration runs first so the health reapply and the sync both read the migrated data.
            PlayerData.migrateLegacy(player);
            // ifPresent skips players without the capability, and the sync still runs.
            ModCapabilities.get(player).ifPresent(cap -> CombatEvents.applyRankHealth(player, cap));
            ModNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ModCapabilities.get(player).ifPresent(cap -> CombatEvents.applyRankHealth(player, cap));
            ModNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Dimension change only resyncs; health is not reapplied here.
            ModNetwork.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase of a server-side player proceeds, so each player is handled once per
        // tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // An absent capability becomes null and skips the whole tick.
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null) {
            return;
        }

        // Stat-driven passives for demons and slayers.
        if (data.isDemon() || data.isSlayer()) {
            StatLogic.tick(player, data);
        }

        // Frenzy armor enchantment: low-health buffs, refreshed every second.
        if (player.f_19797_ % 20 == 0) {
            // The check runs for every player with the capability, whatever their role. Both
            // effects last 40 ticks and are reapplied every 20 while health stays below 40% of max
            // (with 20 max health, below 8). A level total of 6 or more gives amplifier 1,
            // otherwise 0.
            int fr = ModEnchantments.totalArmorLevel(
                player, ModEnchantments.FRENZY.get());
            if (fr > 0 && player.m_21223_() < player.m_21233_() * 0.40f) {
                int amp = fr >= 6 ? 1 : 0;
                player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19596_, 40, amp, true, false));
                player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19600_, 40, amp, true, false));
            }
        }

        // A demon returns at the end of this branch, so it never reaches the slayer steps below,
        // even if also flagged as a slayer.
        if (data.isDemon()) {
            DemonLogic.tick(player, data);
            // Dirty state is checked every 5 ticks, not every tick.
            if (player.f_19797_ % 5 == 0 && data.needsSync()) {
                ModNetwork.sync(player);
            }
            return;
        }

        // Players with neither role get nothing past the enchantment step.
        if (!data.isSlayer()) {
            return;
        }

        // Breath idle regen.
        if (data.breath() < data.maxBreath()) {
            data.regen(data.breathRegen());
        }

        // Mark particles while the mark is active.
        if (player.m_9236_().m_46467_() < data.markActiveUntil() && player.f_19797_ % 4 == 0) {
            // Every 4 ticks while game time is before markActiveUntil, 3 particles spawn at 1.2
            // above the feet.
            player.m_284548_().m_8767_(SlayerAbilities.MARK_DUST, player.m_20185_(),
                player.m_20186_() + 1.2, player.m_20189_(), 3, 0.3, 0.5, 0.3, 0.0);
        }

        if (player.f_19797_ % 20 == 0) {
            // Fell below the Infinity Castle floor → send to the stage.
            if (player.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE && player.m_20186_() < 8) {
                // Falling below y 8 in the castle dimension sends the player to the stage.
                InfinityCastle.toStage(player);
            }
            TrialLogic.tick(player, data);
            MissionLogic.tick(player, data);
            // On awakening, the player gets a message, sound and particles, then an immediate sync
            // that does not wait for needsSync.
            if (SlayerLogic.checkSunAwakening(data)) {
                player.m_213846_(Component.m_237115_("message.quavovia.sun_awaken")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11705_,
                    SoundSource.PLAYERS, 1.0F, 0.7F);
                player.m_284548_().m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 60, 0.6, 0.8, 0.6, 0.05);
                ModNetwork.sync(player);
            }
        }

        // Mirror dirty capability state to the client (throttled via needsSync).
        if (player.f_19797_ % 5 == 0 && data.needsSync()) {
            // Slayer counterpart of the demon branch's throttled sync.
            ModNetwork.sync(player);
        }
    }

    private ServerEvents() {
    }
}
