/*
 * Turns on the Mark by reading the player's SlayerData and letting SlayerLogic.canActivateMark
 * decide. On OK it stores the new end and cooldown times, applies effects, shows feedback and
 * syncs the data. NOT_HASHIRA and COOLDOWN only send a message, and the verdict is returned in
 * every case. isRedBlade is a stateless check on the held stack and the holder.
 */
package com.quavovia.form;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.SlayerLogic;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Slayer abilities that are not forms: the Mark and the Red Blade check.
 */
public final class SlayerAbilities {

    /**
     * Public so other code can spawn the same red dust.
     */
    public static final DustParticleOptions MARK_DUST =
        new DustParticleOptions(new Vector3f(0.85f, 0.10f, 0.10f), 1.2f);

    /** Activates the Mark and returns the result of the check. */
    public static SlayerLogic.MarkResult activateMark(ServerPlayer player) {
        // A missing capability or a non-slayer is reported as NOT_HASHIRA without consulting
        // SlayerLogic.
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        if (data == null || !data.isSlayer()) return SlayerLogic.MarkResult.NOT_HASHIRA;
        // The same clock value feeds the check, the stored times and the cooldown message.
        long now = player.m_9236_().m_46467_();

        SlayerLogic.MarkResult result = SlayerLogic.canActivateMark(data, now);
        switch (result) {
            // With now = 1000, the Mark lasts until 1300 and the cooldown ends at 4900, counted
            // from the Mark's end. The effects use the same 300 ticks.
            case OK -> {
                // Active for 300 ticks, then a 3600-tick cooldown.
                data.setMark(now + 300L, now + 300L + 3600L);
                // Resistance and strength while the Mark lasts.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                    300, 2, false, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_,
                    300, 3, false, false, true));
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215762_,
                    SoundSource.PLAYERS, 1.5f, 1.2f);
                player.m_284548_().m_8767_(MARK_DUST,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 40, 0.4, 0.8, 0.4, 0.0);
                player.m_5661_(Component.m_237115_("message.quavovia.mark_on")
                    .m_130940_(ChatFormatting.RED), true);
                // Only this branch changes data, so only it syncs.
                ModNetwork.sync(player);
            }
            case NOT_HASHIRA -> player.m_5661_(
                Component.m_237115_("message.quavovia.mark_need_hashira").m_130940_(ChatFormatting.GRAY), true);
            // Converts remaining ticks to seconds with integer division: 1230 ticks shows 61.
            case COOLDOWN -> player.m_5661_(
                Component.m_237110_("message.quavovia.mark_cooldown",
                    (data.markCooldownUntil() - now) / 20L).m_130940_(ChatFormatting.GRAY), true);
            // Other results send no message but are still returned.
            default -> { }
        }
        return result;
    }

    /**
     * Whether the stack is a Red Blade: a Nichirin sword of grade 4 or higher,
     * held by someone below 10 health.
     */
    public static boolean isRedBlade(LivingEntity holder, ItemStack stack) {
        // All three conditions must hold; health must be strictly below 10.0, so exactly 10 does
        // not qualify.
        return stack.m_41720_() instanceof NichirinSwordItem
            && NichirinSwordItem.getGrade(stack) >= 4
            && holder.m_21223_() < 10.0f;
    }

    private SlayerAbilities() {}
}
