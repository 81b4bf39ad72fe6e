// Plain stand-in for net.minecraft.resources.ResourceLocation, written for this project.
package net.minecraft.resources;

public class ResourceLocation {
}
