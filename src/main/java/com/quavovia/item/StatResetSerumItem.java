/*
 * Drinking runs in two stages: use starts a 40-tick drink, and the finishing callback does the
 * work on the server only. That callback reads the player's capability, calls StatLogic.reset,
 * messages the player and syncs the new state to the client, then swaps the serum for a bottle.
 */
package com.quavovia.item;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.StatLogic;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Stat reset serum — drunk like a potion; on finishing, the server resets a slayer's or demon's
 * allocated stats, reports the refund and leaves a glass bottle. Consumed even at refund 0.
 */
public class StatResetSerumItem extends Item {

    public StatResetSerumItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Client-side calls and non-player users get the stack back unchanged, so stats and the
        // stack change only on the server.
        if (!(entity instanceof ServerPlayer player)) {
            return stack;
        }
        // A one-element array lets the lambda record that a reset ran. If the capability is
        // absent, or the player is neither slayer nor demon, it stays false and the serum is kept.
        final boolean[] used = new boolean[1];
        ModCapabilities.get(player).ifPresent((SlayerData cap) -> {
            if (!cap.isSlayer() && !cap.isDemon()) {
                player.m_5661_(Component.m_237115_("message.quavovia.serum_none")
                        .m_130940_(ChatFormatting.GRAY), true);
                return;
            }
            int refund = StatLogic.reset(player, cap);
            used[0] = true;
            player.m_5661_(Component.m_237110_("message.quavovia.serum_used",
                    refund, cap.statPoints()).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12644_,
                    SoundSource.PLAYERS, 0.5f, 1.4f);
            // Sync after the reset so the client sees the new stat points.
            ModNetwork.sync(player);
        });
        // Players with the instant-build ability flag, as in creative, keep the serum.
        if (used[0] && !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
            // With a stack of 1, shrinking empties it and the returned bottle takes its place in
            // hand. With 3, two remain and the bottle goes to the inventory, or is dropped if it
            // will not fit.
            if (stack.m_41619_()) {
                return new ItemStack(Items.f_42590_);
            }
            if (!player.m_150109_().m_36054_(new ItemStack(Items.f_42590_))) {
                player.m_36176_(new ItemStack(Items.f_42590_), false);
            }
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 40 ticks is two seconds at 20 ticks per second.
        return 40;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.quavovia.stat_reset_serum")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.quavovia.stat_reset_serum.where")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
