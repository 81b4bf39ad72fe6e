// Plain stand-in for net.minecraft.world.entity.ai.attributes.Attribute, written for this project.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public double m_22082_() { return defaultValue; }

    public String m_22087_() { return descriptionId; }

    /**
     * Minecraft clamps only in RangedAttribute, which also turns NaN into min.
     */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }
}
