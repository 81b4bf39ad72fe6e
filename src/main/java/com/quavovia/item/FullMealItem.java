/*
 * Food item built with the FULL food properties and m_41487_(16). After eating, bowl variants give
 * an empty f_42399_ stack to a Player whose f_35937_ flag is false.
 */
package com.quavovia.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** 
  * A filling meal; bowl variants leave an empty bowl behind outside creative mode. */
public class FullMealItem extends Item {

    public static final FoodProperties FULL = new FoodProperties.Builder()
            .m_38760_(20).m_38758_(1.0F).m_38767_();

    private final boolean bowl;

    public FullMealItem(Item.Properties props, boolean bowl) {
        super(props.m_41489_(FULL).m_41487_(16));
        this.bowl = bowl;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity e) {
        // super runs first and its stack r is what gets returned; the bowl is extra, and m_36176_
        // takes it when m_36054_ rejects it.
        ItemStack r = super.m_5922_(stack, level, e);
        if (bowl && e instanceof Player p && !p.m_150110_().f_35937_) {
            ItemStack b = new ItemStack(Items.f_42399_);
            if (!p.m_150109_().m_36054_(b)) p.m_36176_(b, false);
        }
        return r;
    }
}
