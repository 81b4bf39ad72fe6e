// Plain stand-in for net.minecraft.world.item.alchemy.Potion, written for this project.
package net.minecraft.world.item.alchemy;

public class Potion {
}
