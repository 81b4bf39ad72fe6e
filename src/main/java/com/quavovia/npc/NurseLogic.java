/*
 * Implements the nurse's healing service, which runs each time the player talks to a nurse. It
 * heals the player fully, removes harmful effects, feeds the player and plays a sound. It then
 * grants a Recovery Potion at most once per game day, tracked by the day stored in the player's
 * SlayerData. The player's data is synced after a gift. The final chat line reports which outcome
 * happened.
 */
package com.quavovia.npc;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.network.ModNetwork;
import com.quavovia.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

/** The nurse's healing service. */
public final class NurseLogic {

    /** Full heal, removes harmful effects, feeds, and once per day gives a Recovery Potion. Returns true if the gift was given. */
    public static boolean interact(ServerPlayer player) {
        player.m_21153_(player.m_21233_());
        // The loop iterates a copy, so removing effects inside it cannot disturb the iteration.
        List<MobEffectInstance> bad = new ArrayList<>(player.m_21220_());
        for (MobEffectInstance e : bad)
            if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                player.m_21195_(e.m_19544_());
        player.m_36324_().m_38707_(6, 0.6F);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
            SoundSource.NEUTRAL, 1.0F, 1.4F);

        boolean gift = false;
        SlayerData data = ModCapabilities.get(player).resolve().orElse(null);
        // The game day is game time divided by 24000. For example, 50000 gives day 2.
        long day = player.m_9236_().m_46468_() / 24000L;
        // Players without SlayerData never get the gift but are still healed.
        if (data != null && data.nurseDay() != day) {
            data.setNurseDay(day);
            SmithLogic.giveOrDrop(player, new ItemStack(ModItems.RECOVERY_POTION.get()));
            gift = true;
            // Synced because nurseDay changed on the server.
            ModNetwork.sync(player);
        }
        player.m_213846_(Component.m_237115_("entity.quavovia.nurse")
            .m_130946_(": ").m_7220_(Component.m_237115_(gift
                ? "message.quavovia.nurse_gift" : "message.quavovia.nurse_heal")));
        return gift;
    }

    private NurseLogic() {}
}
