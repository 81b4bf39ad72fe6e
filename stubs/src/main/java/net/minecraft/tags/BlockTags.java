// Plain stand-in for net.minecraft.tags.BlockTags, written for this project.
package net.minecraft.tags;

public class BlockTags {
}
