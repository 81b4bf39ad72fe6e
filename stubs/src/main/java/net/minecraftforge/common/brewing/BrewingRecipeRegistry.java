// Plain stand-in for net.minecraftforge.common.brewing.BrewingRecipeRegistry, written for this project.
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The brewing recipes mods add; vanilla brewing is not rebuilt. */
public class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>();

    public static boolean addRecipe(IBrewingRecipe recipe) {
        return RECIPES.add(recipe);
    }

    /** The output of the first recipe that brews this pair, else an empty stack. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.m_41619_() || input.m_41613_() != 1) {
            return ItemStack.f_41583_;
        }
        for (IBrewingRecipe recipe : RECIPES) {
            ItemStack output = recipe.getOutput(input, ingredient);
            if (!output.m_41619_()) {
                return output;
            }
        }
        return ItemStack.f_41583_;
    }

}
