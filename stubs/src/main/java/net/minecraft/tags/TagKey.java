// Plain stand-in for net.minecraft.tags.TagKey, written for this project.
package net.minecraft.tags;

public class TagKey<T> {
}
