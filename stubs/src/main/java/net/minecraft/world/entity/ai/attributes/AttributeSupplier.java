// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier, written for this project.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    /**
     * Holds only a base value per attribute, unlike the game's class, which keeps whole attribute
     * instances, so no modifiers come along.
     */
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    Iterable<Attribute> attributes() { return values.keySet(); }

    public static Builder m_22244_() { return new Builder(); }

    public double m_22253_(Attribute attribute) {
        Double base = values.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return base;
    }

    /** A fresh instance for the attribute, or null when the supplier does not hold it. */
    public AttributeInstance m_22250_(Attribute attribute) {
        Double base = values.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) {
            values.put(attribute, attribute.m_22082_());
            return this;
        }

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
