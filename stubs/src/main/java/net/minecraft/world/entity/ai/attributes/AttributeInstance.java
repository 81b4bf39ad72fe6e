// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance, written for this project.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, AttributeModifier> permanent = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute m_22099_() { return attribute; }

    /**
     * Recomputed on every call, while Minecraft caches the value until a change marks it dirty.
     */
    public double m_22115_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        }
        return attribute.m_6740_(value);
    }
    public double getValue() { return m_22115_(); }

    public double m_22135_() { return baseValue; }

    /**
     * Minecraft also marks the instance dirty and reports it to its map for syncing, but nothing
     * is notified here.
     */
    public void m_22100_(double value) { this.baseValue = value; }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.m_22209_())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.m_22209_(), modifier);
    }

    public void m_22125_(AttributeModifier modifier) {
        m_22118_(modifier);
        permanent.put(modifier.m_22209_(), modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
        permanent.remove(id);
    }

    public void m_22130_(AttributeModifier modifier) { m_22120_(modifier.m_22209_()); }

    Collection<AttributeModifier> permanentModifiers() { return permanent.values(); }
}
