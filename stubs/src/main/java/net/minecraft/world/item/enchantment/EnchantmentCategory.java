// Plain stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory, written for this project.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/** The kinds of item an enchantment can go on; Forge lets mods add kinds with {@link #create}. */
public class EnchantmentCategory {
    public static final EnchantmentCategory ARMOR = new EnchantmentCategory("ARMOR", item -> item instanceof ArmorItem);

    private final String name;
    private final Predicate<Item> delegate;

    private EnchantmentCategory(String name, Predicate<Item> delegate) {
        this.name = name;
        this.delegate = delegate;
    }

    public static EnchantmentCategory create(String name, Predicate<Item> delegate) {
        return new EnchantmentCategory(name, delegate);
    }

    /** canEnchant */
    public boolean m_7454_(Item item) {
        return delegate.test(item);
    }

    @Override
    public String toString() {
        return name;
    }
}
