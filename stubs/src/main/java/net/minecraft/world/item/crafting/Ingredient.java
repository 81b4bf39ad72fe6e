// Plain stand-in for net.minecraft.world.item.crafting.Ingredient, written for this project.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
