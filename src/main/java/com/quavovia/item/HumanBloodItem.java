/*
 * Defines drinkable blood that only demon players can use, checked with DemonLogic.isDemonPlayer
 * both when use starts and when it finishes. On finishing, the server applies drink and the stack
 * shrinks by one unless the player has the creative ability flag. drink raises breath by a
 * fraction of the maximum, capped at the maximum, syncs the capability, and applies two effects.
 * The rich variant adds a third effect.
 */
package com.quavovia.item;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.DemonLogic;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drinkable human blood. Only demon players may drink it — it refills breath by
 * {@link #fill} of the maximum and grants two 15 s effects, plus a 10 s effect for the
 * rich variant. Non-demons never start drinking and get nothing from finishing.
 */
public class HumanBloodItem extends Item {

    /**
     * 300 ticks, the 15 s of the two base effects.
     */
    public static final int BUFF_TICKS = 300;
    /**
     * Fraction of maximum breath restored per drink, set per item instance.
     */
    final float fill;
    final boolean rich;

    public HumanBloodItem(Properties props, float fill, boolean rich) {
        super(props);
        this.fill = fill;
        this.rich = rich;
    }

    public static boolean canDrink(Player player) {
        return DemonLogic.isDemonPlayer(player);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player,
                                                           @NotNull InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Non-demons are refused before use starts.
        if (!canDrink(player)) return InteractionResultHolder.m_19098_(held);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(held);
    }

    @Override
    public @NotNull ItemStack m_5922_(@NotNull ItemStack stack, Level level, LivingEntity entity) {
        // Checked again at finish, so a player who is no longer a demon gets the stack back
        // unchanged.
        if (!(entity instanceof Player player) || !canDrink(player)) return stack;
        // Effects and breath apply only on the server, but the shrink below runs on both sides so
        // the client stack matches.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) drink(sp, this);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return stack;
    }

    public static void drink(ServerPlayer player, HumanBloodItem type) {
        // If the capability is missing, breath and sync are skipped but the effects and sound
        // still apply.
        ModCapabilities.get(player).ifPresent((SlayerData data) -> {
            // Capped at the maximum, e.g. max 100, breath 80 and fill 0.3 give min(100, 80 + 30) =
            // 100.
            data.setBreath(Math.min(data.maxBreath(),
                    data.breath() + data.maxBreath() * type.fill));
            ModNetwork.sync(player);
        });
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, BUFF_TICKS, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, BUFF_TICKS, 0));
        if (type.rich) {
            // 200 ticks (10 s) at amplifier 1.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 1));
        }
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11911_, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    @Override public int m_8105_(@NotNull ItemStack stack) { return 20; }
    @Override public @NotNull UseAnim m_6164_(@NotNull ItemStack stack) { return UseAnim.DRINK; }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237115_(rich
                ? "tooltip.quavovia.rich_blood" : "tooltip.quavovia.human_blood")
                .m_130940_(ChatFormatting.DARK_RED));
    }
}
