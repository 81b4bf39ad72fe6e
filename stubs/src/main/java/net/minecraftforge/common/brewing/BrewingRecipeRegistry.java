// Plain stand-in for net.minecraftforge.common.brewing.BrewingRecipeRegistry, written for this project.
package net.minecraftforge.common.brewing;

public class BrewingRecipeRegistry {
}
