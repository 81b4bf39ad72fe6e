/*
 * Lets only slayers drink from the gourd to raise their gourd level. The first handler refuses
 * non-slayers and players already at level 5: on the client branch it checks the synced
 * ClientSlayerState mirror, and on the server it checks the capability and sends the refusal
 * messages. While the gourd is held in use, the per-tick handler runs on the server only. It
 * drains food, adds one unit of progress through SlayerLogic.addGourdProgress, and either handles
 * a burst or shows a percentage. The tooltip reads the client mirror, so it only shows the level
 * after a sync. The cap of 5 is written out separately in every method that uses it.
 */
package com.quavovia.item;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.SlayerLogic;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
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
 * Gourd item. Slayer-only. While drinking, every use tick adds gourd progress; filling it
 * consumes one gourd and raises the gourd level (up to 5). Once Constant Concentration is
 * reached, a special message and sound are played instead of the level message.
 */
public class GourdItem extends Item {

    public GourdItem(Properties props) {
        super(props);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player,
                                                           @NotNull InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // The capability may be absent, so localData can be null; the server branch treats null
        // the same as a non-slayer.
        var lazy = ModCapabilities.get(player).resolve();
        SlayerData localData =
                lazy.orElse(null);
        // Both branches apply the same two limits so the client and server agree on whether use
        // starts; only the server branch sends messages.
        if (level.f_46443_) {
            // Client-side check against the synced mirror; the server sends the refusal messages.
            var clientData = ClientSlayerState.DATA;
            if (!clientData.isSlayer() || clientData.gourdLevel() >= 5) {
                return InteractionResultHolder.m_19100_(held);
            }
        } else {
            if (localData == null || !localData.isSlayer()) {
                player.m_5661_(
                        Component.m_237115_("message.quavovia.gourd_slayer_only"), true);
                return InteractionResultHolder.m_19100_(held);
            }
            // The server branch repeats the level cap so a stale client mirror cannot push
            // progress past level 5.
            if (localData.gourdLevel() >= 5) {
                player.m_5661_(
                        Component.m_237115_("message.quavovia.gourd_max"), true);
                return InteractionResultHolder.m_19100_(held);
            }
        }
        // Reached only when every check on this side passed; the held stack is returned unchanged
        // in every branch.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(held);
    }

    /** Runs every use tick: drains a little food and adds one tick of gourd progress. */
    @Override
    public void m_5929_(@NotNull Level level, @NotNull LivingEntity living,
                          @NotNull ItemStack stack, int remaining) {
        // All progress and messages are handled on the server for ServerPlayer instances; every
        // other case returns at once, so the client never changes SlayerData here.
        if (level.f_46443_ || !(living instanceof ServerPlayer player)) return;
        var lazy = ModCapabilities.get(player).resolve();
        SlayerData data = lazy.orElse(null);
        // If the player stops being a slayer mid-use, the handler makes the same m_5810_ call as
        // after a burst and adds no progress.
        if (data == null || !data.isSlayer()) {
            player.m_5810_();
            return;
        }
        // 0.03 per tick, so 20 ticks of use add 0.6.
        player.m_36399_(0.03f);
        ServerLevel sl = player.m_284548_();
        // Keyed to the player's f_19797_ counter rather than the remaining use time, so the first
        // particles can appear before ten ticks of use have passed.
        if (player.f_19797_ % 10 == 0) {
            sl.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20188_() - 0.1, player.m_20189_(),
                    2, 0.15, 0.05, 0.15, 0.01);
        }
        // True means this tick filled the gourd; every level read below happens after the call, so
        // it sees the new level.
        boolean burst = SlayerLogic.addGourdProgress(data, 1);
        if (burst) {
            // The burst uses up one item from the stack being used, and m_5810_ then ends that
            // use.
            stack.m_41774_(1);
            player.m_5810_();
            sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11983_,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            // Item particles of the emptied gourd.
            sl.m_8767_(new ItemParticleOption(
                            ParticleTypes.f_123752_, new ItemStack(this)),
                    player.m_20185_(), player.m_20188_(), player.m_20189_(),
                    30, 0.3, 0.3, 0.3, 0.1);
            // Checked after the level rise, so the gold message replaces the level message on the
            // burst that reaches Constant Concentration and on any burst after it.
            if (data.hasConstantConcentration()) {
                player.m_5661_(Component.m_237115_(
                        "message.quavovia.constant_concentration").m_130940_(ChatFormatting.GOLD), false);
                sl.m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                        SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                // Shows the new level against the fixed cap, e.g. "3" and "5" for the third burst.
                player.m_5661_(Component.m_237110_(
                        "message.quavovia.gourd_burst", data.gourdLevel(), 5)
                        .m_130940_(ChatFormatting.AQUA), false);
            }
            // Sync so the client sees the new gourd level right away.
            ModNetwork.sync(player);
        } else if (player.f_19797_ % 20 == 0) {
            // The threshold depends on the current level, so the percentage restarts from zero
            // after each burst.
            int required = SlayerLogic.gourdTicksRequired(data.gourdLevel());
            // Integer percentage, multiplied before dividing so it is not truncated to zero; e.g.
            // progress 150 of 400 required gives 15000 / 400 = 37.
            int percent = data.gourdProgress() * 100 / required;
            player.m_5661_(Component.m_237110_(
                    "message.quavovia.gourd_progress", percent), true);
        }
    }

    /** Effectively unbounded use time (72000 ticks ≈ 1 hour). */
    @Override public int m_8105_(@NotNull ItemStack stack) { return 72000; }
    @Override public @NotNull UseAnim m_6164_(@NotNull ItemStack stack) { return UseAnim.TOOT_HORN; }

    /**
     * The gray line is always added; the level line needs a client-side level, a synced mirror and
     * a slayer, so on the server or before the first sync only the gray line shows.
     */
    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.quavovia.gourd").m_130940_(ChatFormatting.GRAY));
        if (level != null && level.f_46443_ && ClientSlayerState.synced
                && ClientSlayerState.DATA.isSlayer()) {
            var data = ClientSlayerState.DATA;
            tooltip.add(Component.m_237110_("tooltip.quavovia.gourd_level",
                    data.gourdLevel(), 5).m_130940_(ChatFormatting.AQUA));
        }
    }
}
