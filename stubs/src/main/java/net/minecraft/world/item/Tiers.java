// Plain stand-in for net.minecraft.world.item.Tiers, written for this project.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Ingredient;

/**
 * Only the iron and diamond tiers exist here, unlike the game's enum, which also has wood, stone,
 * gold and netherite.
 */
public enum Tiers implements Tier {
    IRON(2, 250, 6.0f, 2.0f, 14, () -> Items.f_42416_),
    DIAMOND(3, 1561, 8.0f, 3.0f, 10, () -> Items.f_42415_);

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantmentValue;
    private final Supplier<Item> repairItem;

    Tiers(int level, int uses, float speed, float damage, int enchantmentValue, Supplier<Item> repairItem) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantmentValue = enchantmentValue;
        this.repairItem = repairItem;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public float m_6631_() {
        return damage;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public int m_6601_() {
        return enchantmentValue;
    }

    @Override
    public Ingredient m_6282_() {
        return Ingredient.m_43929_(repairItem.get());
    }
}
