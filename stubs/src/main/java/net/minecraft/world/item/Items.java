// Plain stand-in for net.minecraft.world.item.Items, written for this project.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;

/** The vanilla items the mod names: each a distinct Item (swords and axes with their attack values). */
public class Items {
    /** air: what an empty stack holds */
    public static final Item f_41852_ = plain();
    public static final Item f_41905_ = plain();
    public static final Item f_41911_ = plain();
    /** wool */
    public static final Item f_41937_ = wool();
    /** wool */
    public static final Item f_41938_ = wool();
    public static final Item f_42262_ = plain();
    /** iron sword */
    public static final Item f_42383_ = new SwordItem(Tiers.IRON, 3, -2.4f, new Item.Properties());
    /** iron axe */
    public static final Item f_42386_ = new DiggerItem(Tiers.IRON, 6.0f, -3.1f, new Item.Properties());
    /** diamond sword */
    public static final Item f_42388_ = new SwordItem(Tiers.DIAMOND, 3, -2.4f, new Item.Properties());
    public static final Item f_42398_ = plain();
    /** bowl */
    public static final Item f_42399_ = plain();
    public static final Item f_42401_ = plain();
    /** diamond */
    public static final Item f_42415_ = plain();
    /** iron ingot */
    public static final Item f_42416_ = plain();
    /** gold ingot */
    public static final Item f_42417_ = plain();
    public static final Item f_42454_ = plain();
    public static final Item f_42516_ = plain();
    public static final Item f_42526_ = plain();
    /** potion */
    public static final Item f_42589_ = new Item(new Item.Properties().m_41487_(1));
    /** glass bottle */
    public static final Item f_42590_ = plain();
    /** splash potion */
    public static final Item f_42736_ = new Item(new Item.Properties().m_41487_(1));
    /** lingering potion */
    public static final Item f_42739_ = new Item(new Item.Properties().m_41487_(1));
    public static final Item f_271478_ = plain();

    private static Item plain() {
        return new Item(new Item.Properties());
    }

    private static Item wool() {
        Item item = plain();
        item.tags().add(ItemTags.f_13167_);
        return item;
    }
}
