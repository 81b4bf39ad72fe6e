// Plain stand-in for net.minecraftforge.common.brewing.IBrewingRecipe, written for this project.
package net.minecraftforge.common.brewing;

public interface IBrewingRecipe {
}
