// Plain stand-in for net.minecraft.world.item.crafting.Recipe, written for this project.
package net.minecraft.world.item.crafting;

public class Recipe {
}
