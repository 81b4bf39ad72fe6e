// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier, written for this project.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder {
    }
}
