// Plain stand-in for net.minecraft.nbt.NbtUtils, written for this project.
package net.minecraft.nbt;

public class NbtUtils {
}
