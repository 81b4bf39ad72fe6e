// Plain stand-in for net.minecraft.world.item.alchemy.Potions, written for this project.
package net.minecraft.world.item.alchemy;

public class Potions {
}
