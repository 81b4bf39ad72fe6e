// Plain stand-in for net.minecraftforge.common.brewing.IBrewingRecipe, written for this project.
package net.minecraftforge.common.brewing;

import net.minecraft.world.item.ItemStack;

public interface IBrewingRecipe {
    boolean isInput(ItemStack input);

    boolean isIngredient(ItemStack ingredient);

    /** The brewed stack, or an empty stack when this recipe does not apply. */
    ItemStack getOutput(ItemStack input, ItemStack ingredient);
}
