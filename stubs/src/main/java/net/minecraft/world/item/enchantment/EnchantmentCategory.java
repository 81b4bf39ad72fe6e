// Plain stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory, written for this project.
package net.minecraft.world.item.enchantment;

public enum EnchantmentCategory {
    ARMOR;
}
