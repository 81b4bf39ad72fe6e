// Plain stand-in for net.minecraft.world.item.SwordItem, written for this project.
package net.minecraft.world.item;

public class SwordItem {
}
