// Plain stand-in for net.minecraft.tags.ItemTags, written for this project.
package net.minecraft.tags;

public class ItemTags {
}
