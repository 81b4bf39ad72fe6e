/*
 * Sword base class whose instances all use the shared BLOOD tier, with each weapon's damage and
 * speed passed straight to SwordItem.
 */
package com.quavovia.item;

import com.quavovia.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/** 
  * Base demon weapon forged from blood. */
public class DemonWeaponItem extends SwordItem {

    /** Tool tier shared by blood-forged weapons; repaired with human blood. */
    public static final Tier BLOOD = new Tier() {
        // The tier's numbers are fixed constants; m_6282_ builds a new Ingredient from HUMAN_BLOOD
        // on each call, so the registry lookup happens only when the repair ingredient is asked
        // for.
        @Override public int m_6609_() { return 1400; }
        @Override public float m_6624_() { return 7.0F; }
        @Override public float m_6631_() { return 3.0F; }
        @Override public int m_6604_() { return 3; }
        @Override public int m_6601_() { return 18; }
        @Override public Ingredient m_6282_() {
            return Ingredient.m_43929_(ModItems.HUMAN_BLOOD.get());
        }
    };

    public DemonWeaponItem(int damage, float speed, Item.Properties props) {
        super(BLOOD, damage, speed, props);
    }
}
