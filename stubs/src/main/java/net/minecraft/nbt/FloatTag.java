// Plain stand-in for net.minecraft.nbt.FloatTag, written for this project.
package net.minecraft.nbt;

public class FloatTag {
}
