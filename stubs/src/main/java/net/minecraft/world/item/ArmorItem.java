// Plain stand-in for net.minecraft.world.item.ArmorItem, written for this project.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Right-click does not equip this armour here, since Item's use passes; Minecraft's swaps it into
 * its slot.
 */
public class ArmorItem extends Item {
    private final Type type;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.type = type;
        // The material's defense and toughness, worn in the piece's own slot (one modifier id per slot).
        UUID id = UUID.nameUUIDFromBytes(("armor " + type).getBytes());
        // Unlike Minecraft's, no knockback resistance modifier is added, even for a material that
        // has some.
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", material.m_7366_(type),
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", material.m_6651_(),
                        AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.m_266308_() ? modifiers : super.m_7167_(slot);
    }

    /** getEquipmentSlot */
    public EquipmentSlot m_40402_() {
        return type.m_266308_();
    }

    public static enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        /** getSlot */
        public EquipmentSlot m_266308_() {
            return slot;
        }
    }
}
