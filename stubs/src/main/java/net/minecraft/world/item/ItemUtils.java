// Plain stand-in for net.minecraft.world.item.ItemUtils, written for this project.
package net.minecraft.world.item;

public class ItemUtils {
}
