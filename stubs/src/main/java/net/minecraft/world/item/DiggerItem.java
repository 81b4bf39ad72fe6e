// Plain stand-in for net.minecraft.world.item.DiggerItem, written for this project.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** A tool (the axe) that is a weapon without being a sword: main-hand attack damage and speed. */
public class DiggerItem extends TieredItem {
    private final Multimap<Attribute, AttributeModifier> modifiers;

    /**
     * Unlike Minecraft's, there is no block tag, mining speed, or durability loss from hits and
     * mined blocks.
     */
    public DiggerItem(Tier tier, float damage, float speed, Item.Properties properties) {
        super(tier, properties);
        this.modifiers = attackModifiers(damage + tier.m_6631_(), speed);
    }

    static Multimap<Attribute, AttributeModifier> attackModifiers(float damage, float speed) {
        return ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", damage,
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", speed,
                        AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
