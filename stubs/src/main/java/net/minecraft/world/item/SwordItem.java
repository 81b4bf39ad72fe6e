// Plain stand-in for net.minecraft.world.item.SwordItem, written for this project.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    /** The int and float add to the tier's damage bonus and to the base attack speed. */
    public SwordItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = damage + tier.m_6631_();
        this.modifiers = DiggerItem.attackModifiers(attackDamage, speed);
    }

    /** getDamage */
    public float m_43299_() {
        return attackDamage;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
