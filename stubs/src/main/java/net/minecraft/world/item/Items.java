// Plain stand-in for net.minecraft.world.item.Items, written for this project.
package net.minecraft.world.item;

public class Items {
}
