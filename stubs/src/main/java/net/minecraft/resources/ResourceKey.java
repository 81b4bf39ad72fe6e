// Plain stand-in for net.minecraft.resources.ResourceKey, written for this project.
package net.minecraft.resources;

public class ResourceKey<T> {
}
