// Plain stand-in for net.minecraft.world.item.enchantment.Enchantment, written for this project.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    private final EnchantmentCategory category;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.category = category;
    }

    /** getMaxLevel */
    public int m_6586_() {
        return 1;
    }

    /** getMinCost */
    public int m_6183_(int level) {
        return 1 + level * 10;
    }

    /** getMaxCost */
    public int m_6175_(int level) {
        return m_6183_(level) + 5;
    }

    /** canEnchant: whether the stack's item is in this enchantment's category. */
    public boolean m_6081_(ItemStack stack) {
        return category.m_7454_(stack.m_41720_());
    }

    public static enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        VERY_RARE;
    }
}
