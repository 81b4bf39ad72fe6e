/*
 * Use starts through ItemUtils.m_150959_; the finish hook m_5922_ then calls m_5634_ with 8 and
 * removes CRACK, and the stack shrinks by one unless the drinker is a Player whose f_35937_
 * ability flag is set.
 */
package com.quavovia.item;

import com.quavovia.registry.ModEffects;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Recovery potion — drunk like a potion; on finishing it heals 8 and cures crack.
 */
public class RecoveryPotionItem extends Item {

    public RecoveryPotionItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        entity.m_5634_(8f);
        entity.m_21195_(ModEffects.CRACK.get());
        // Non-player entities always use up one item; a player keeps it only when f_35937_ on
        // m_150110_ is true, and the same stack instance is returned either way.
        if (!(entity instanceof Player player) || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
