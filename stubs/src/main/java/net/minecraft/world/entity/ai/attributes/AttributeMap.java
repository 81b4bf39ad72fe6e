// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap, written for this project.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, supplier::m_22250_);
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance inst = m_22146_(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return inst.m_22115_();
    }

    public void m_22161_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance inst = m_22146_(attribute);
            if (inst != null) inst.m_22130_(modifier);
        });
    }

    public void m_22178_(Multimap<Attribute, AttributeModifier> modifiers) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance inst = m_22146_(attribute);
            if (inst != null) {
                inst.m_22130_(modifier);
                inst.m_22118_(modifier);
            }
        });
    }

    /** Saves base values and permanent modifiers, keyed by the attribute's description id. */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) {
            if (inst == null) continue;
            CompoundTag tag = new CompoundTag();
            // Minecraft saves the attribute's registry id as Name and writes Modifiers only when
            // there are some, while here it is the description id, always with a list.
            tag.m_128359_("Name", inst.m_22099_().m_22087_());
            tag.m_128347_("Base", inst.m_22135_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : inst.permanentModifiers()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.m_22209_());
                mt.m_128359_("Name", m.m_22214_());
                mt.m_128347_("Amount", m.m_22218_());
                mt.m_128405_("Operation", m.m_22217_().ordinal());
                mods.add(mt);
            }
            tag.m_128365_("Modifiers", mods);
            list.add(tag);
        }
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            for (Attribute attribute : supplierAttributes()) {
                // Matches on the description id, as the save above writes it, while Minecraft
                // resolves Name through the attribute registry and logs unknown ids.
                if (!attribute.m_22087_().equals(tag.m_128461_("Name"))) continue;
                AttributeInstance inst = m_22146_(attribute);
                inst.m_22100_(tag.m_128459_("Base"));
                ListTag mods = tag.m_128437_("Modifiers", 10);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.m_128728_(j);
                    AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"),
                            mt.m_128459_("Amount"), AttributeModifier.Operation.values()[mt.m_128451_("Operation")]);
                    inst.m_22120_(m.m_22209_());
                    inst.m_22125_(m);
                }
            }
        }
    }

    private Iterable<Attribute> supplierAttributes() { return supplier.attributes(); }
}
