// Plain stand-in for net.minecraftforge.event.ItemAttributeModifierEvent, written for this project.
package net.minecraftforge.event;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/** Fired when a stack's attribute modifiers for a slot are read; listeners may add more. */
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType,
            Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        this.modifiers = LinkedHashMultimap.create(modifiers);
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public EquipmentSlot getSlotType() {
        return slotType;
    }

    /**
     * The copy is returned directly and can be changed through it, whereas Forge returns an
     * unmodifiable view and offers remove and clear methods instead.
     */
    public Multimap<Attribute, AttributeModifier> getModifiers() {
        return modifiers;
    }

    public boolean addModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiers.put(attribute, modifier);
    }
}
