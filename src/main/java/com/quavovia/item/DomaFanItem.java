package com.quavovia.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** 
  * Doma's folding war fans; using them opens or closes them. */
public class DomaFanItem extends DemonWeaponItem {

    /** Ticks the open/close animation takes. */
    public static final int OPEN_TICKS = 7;

    public DomaFanItem(Item.Properties props) {
        // Modest damage, fast swing.
        super(6, -2.0F, props);
    }

    public static boolean isOpen(ItemStack stack) {
        // A stack with no tag reads as closed.
        return stack.m_41782_() && stack.m_41783_().m_128471_("FanOpen");
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            CompoundTag t = stack.m_41784_();
            // Toggles the state and stamps FanTick with the game time of the toggle, so openness
            // can animate from that moment.
            boolean open = !t.m_128471_("FanOpen");
            t.m_128379_("FanOpen", open);
            t.m_128356_("FanTick", level.m_46467_());
            level.m_5594_(null, player.m_20183_(),
                    open ? SoundEvents.f_11676_
                         : SoundEvents.f_11672_,
                    SoundSource.PLAYERS, 0.9F, open ? 1.4F : 1.0F);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Render-side 0..1 openness for the model's scale, eased over {@link #OPEN_TICKS}. */
    public static float openness(ItemStack stack, @Nullable Level level) {
        if (!stack.m_41782_()) return 0f;
        boolean open = stack.m_41783_().m_128471_("FanOpen");
        // With no level, the animation counts as finished. Example: 3 ticks after opening gives
        // 3/7 ≈ 0.43; 3 ticks after closing gives 0.57. A negative gap, where the clock is behind
        // the stamp, also counts as finished.
        long since = level == null ? OPEN_TICKS
                : level.m_46467_() - stack.m_41783_().m_128454_("FanTick");
        float p = since < 0 ? 1f : Math.min(1f, since / (float) OPEN_TICKS);
        return open ? p : 1f - p;
    }

    /** 0/0.5/1 eye factor for idle blinking, on a 90-tick clock offset by the holder's
     * entity id so holders are staggered. Returns 0 when no holder is known. */
    public static float blink(@Nullable LivingEntity holder) {
        if (holder == null) return 0f;
        // floorMod keeps t in 0..89 even for a negative sum. The ×37 offset staggers holders with
        // different ids.
        long t = Math.floorMod(holder.m_9236_().m_46467_()
                + holder.m_19879_() * 37L, 90L);
        // t 2..5 gives 1; t 0..1 and 6..7 give 0.5; t 8..89 gives 0.
        if (t >= 2 && (t < 6 || t >= 8)) return t < 6 ? 1f : 0f;
        return 0.5f;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tip,
                        TooltipFlag flag) {
        tip.add(Component.m_237115_(
                "tooltip.quavovia.doma_fans").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * The off-hand check compares by reference, so only this exact stack in the off hand keeps the
     * fan open. Closing also restamps FanTick, so the close animates.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity,
                        int slot, boolean selected) {
        // Close the fan on the server once it is neither selected nor held in the off hand.
        if (!level.f_46443_ && !selected && isOpen(stack)
                && (!(entity instanceof LivingEntity le) || le.m_21206_() != stack)) {
            stack.m_41783_().m_128379_("FanOpen", false);
            stack.m_41783_().m_128356_("FanTick", level.m_46467_());
        }
    }
}
