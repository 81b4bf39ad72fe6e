// Plain stand-in for net.minecraft.world.item.enchantment.Enchantment, written for this project.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public static enum Rarity {
        RARE,UNCOMMON;
    }
}
