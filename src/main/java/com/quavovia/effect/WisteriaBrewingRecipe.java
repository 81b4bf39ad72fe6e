/*
 * Brews wisteria potions: isInput accepts three bottle items holding one base potion, isIngredient
 * accepts the wisteria item, and getOutput re-checks both before building the result.
 */
package com.quavovia.effect;

import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.common.brewing.IBrewingRecipe;

/**
 * Brews a base potion (plain, splash or lingering) with a wisteria flower into the Wisteria potion,
 * keeping the bottle type.
 */
public class WisteriaBrewingRecipe implements IBrewingRecipe {

    @Override
    public boolean isInput(ItemStack input) {
        // Both the bottle item and its stored potion must match, so an already-brewed wisteria
        // bottle is not accepted again.
        return (input.m_150930_(Items.f_42589_) || input.m_150930_(Items.f_42736_)
                || input.m_150930_(Items.f_42739_))
                && PotionUtils.m_43579_(input) == Potions.f_43602_;
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        return ingredient.m_150930_(ModItems.WISTERIA.get());
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        // A non-matching pair gets the empty stack, which means no result.
        if (isInput(input) && isIngredient(ingredient)) {
            // A fresh stack of the input's item keeps its bottle form but carries none of the
            // input's other tag data.
            return PotionUtils.m_43549_(new ItemStack(input.m_41720_()), ModEffects.WISTERIA_POTION.get());
        }
        return ItemStack.f_41583_;
    }
}
