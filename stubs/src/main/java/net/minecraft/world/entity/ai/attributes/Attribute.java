// Plain stand-in for net.minecraft.world.entity.ai.attributes.Attribute, written for this project.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
