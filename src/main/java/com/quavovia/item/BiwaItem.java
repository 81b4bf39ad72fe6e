/*
 * Item that, when used by a ServerPlayer while level.f_46443_ is false, asks
 * InfinityCastle.useBiwa to move that player and reports the returned Result as a colored
 * translated message. Only ENTERED and LEFT pass COOLDOWN to m_41524_ and call ModNetwork.sync, so
 * a denied or failed use can be tried again at once.
 */
package com.quavovia.item;

import com.quavovia.demon.InfinityCastle;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** 
  * A biwa that takes its user into or out of the Infinity Castle. */
public class BiwaItem extends Item {

    /** Ticks before reuse. */
    public static final int COOLDOWN = 100;

    public BiwaItem(Item.Properties props) {
        // The props are changed with m_41487_(1) and Rarity.EPIC before they reach Item, so every
        // biwa gets these settings whatever the caller passed in.
        super(props.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The pattern variable sp is needed because useBiwa, the messages and ModNetwork.sync all
        // take a ServerPlayer; when either test fails the method returns m_19090_ without calling
        // useBiwa.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            final InfinityCastle.Result r = InfinityCastle.useBiwa(sp);
            // Each case passes true as the second argument of m_5661_; default covers any other
            // Result value and sends nothing.
            switch (r) {
                case NOT_ALLOWED -> sp.m_5661_(Component.m_237115_(
                        "message.quavovia.biwa_denied").m_130940_(ChatFormatting.GRAY), true);
                case FAILED -> sp.m_5661_(Component.m_237115_(
                        "message.quavovia.biwa_failed").m_130940_(ChatFormatting.RED), true);
                case ENTERED -> sp.m_5661_(Component.m_237115_(
                        "message.quavovia.castle_enter")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
                case LEFT -> sp.m_5661_(Component.m_237115_(
                        "message.quavovia.castle_leave")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
                default -> { }
            }
            // NOT_ALLOWED and FAILED skip this block, so only a completed move starts the cooldown
            // and triggers a sync.
            if (r == InfinityCastle.Result.ENTERED || r == InfinityCastle.Result.LEFT) {
                player.m_36335_().m_41524_(this, COOLDOWN);
                ModNetwork.sync(sp);
            }
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237115_("tooltip.quavovia.biwa")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
