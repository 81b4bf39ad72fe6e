// Plain stand-in for net.minecraft.world.item.CreativeModeTab, written for this project.
package net.minecraft.world.item;

public class CreativeModeTab {
}
