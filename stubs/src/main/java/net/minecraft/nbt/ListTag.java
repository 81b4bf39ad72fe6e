// Plain stand-in for net.minecraft.nbt.ListTag, written for this project.
package net.minecraft.nbt;

public class ListTag {
}
