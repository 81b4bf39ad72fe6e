/*
 * Defines three armor materials. Durability is the per-slot base from BASE_DURABILITY times each
 * material's multiplier, and defense comes from the per-material slot fields. The shorter
 * constructor sets the helmet to 1; only DEMON_ARMOR passes its own helmet value. The sound,
 * repair ingredient and the 0.0 returned by m_6649_ are the same for all three.
 */
package com.quavovia.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum ModArmorMaterials implements ArmorMaterial {
    /**
     * Arguments: name, durability multiplier, boots, leggings, chestplate defense, enchantment
     * value, toughness; e.g. this chestplate gets 16 × 20 = 320 durability.
     */
    SLAYER_UNIFORM("slayer_uniform", 20, 2, 4, 5, 15, 0.0f),
    HAORI_UNIFORM("haori_uniform", 25, 2, 4, 7, 18, 1.0f),
    /**
     * The trailing 3 is the helmet defense; the other two entries get 1.
     */
    DEMON_ARMOR("demon_armor", 28, 3, 6, 7, 18, 1.5f, 3);

    /** Indexed boots, leggings, chestplate, helmet. */
    private static final int[] BASE_DURABILITY = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier, boots, legs, chest, helmet, enchantment;
    private final float toughness;

    /**
     * Delegates with helmet 1; the helmet comes last in the longer constructor, after toughness.
     */
    ModArmorMaterials(String name, int dur, int boots, int legs, int chest, int ench, float tough) {
        this(name, dur, boots, legs, chest, ench, tough, 1);
    }

    ModArmorMaterials(String name, int dur, int boots, int legs, int chest, int ench, float tough, int helmet) {
        this.name = name;
        this.durabilityMultiplier = dur;
        this.boots = boots; this.legs = legs; this.chest = chest; this.helmet = helmet;
        this.enchantment = ench;
        this.toughness = tough;
    }

    @Override public int m_266425_(ArmorItem.Type type) {
        // Maps each type to its BASE_DURABILITY index; e.g. a HAORI_UNIFORM chestplate is 16 × 25
        // = 400.
        int idx = switch (type) { case BOOTS -> 0; case LEGGINGS -> 1; case CHESTPLATE -> 2; case HELMET -> 3; };
        return BASE_DURABILITY[idx] * durabilityMultiplier;
    }
    @Override public int m_7366_(ArmorItem.Type type) {
        return switch (type) { case BOOTS -> boots; case LEGGINGS -> legs; case CHESTPLATE -> chest; case HELMET -> helmet; };
    }
    @Override public int m_6646_() { return enchantment; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_41938_); }
    /**
     * Namespaced with "quavovia:", e.g. "quavovia:haori_uniform".
     */
    @Override public String m_6082_() { return "quavovia:" + name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return 0.0f; }
}
