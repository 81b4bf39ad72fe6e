// Plain stand-in for net.minecraft.nbt.StringTag, written for this project.
package net.minecraft.nbt;

public class StringTag {
}
