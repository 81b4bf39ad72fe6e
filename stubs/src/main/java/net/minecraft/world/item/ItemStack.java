// Plain stand-in for net.minecraft.world.item.ItemStack, written for this project.
package net.minecraft.world.item;

public enum ItemStack {
    EMPTY;
}
