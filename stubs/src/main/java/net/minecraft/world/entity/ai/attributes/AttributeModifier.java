// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier, written for this project.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static enum Operation {
        ADDITION;
    }
}
