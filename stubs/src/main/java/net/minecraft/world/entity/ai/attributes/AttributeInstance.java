// Plain stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance, written for this project.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
