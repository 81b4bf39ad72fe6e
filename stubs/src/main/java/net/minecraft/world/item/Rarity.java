// Plain stand-in for net.minecraft.world.item.Rarity, written for this project.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;
}
