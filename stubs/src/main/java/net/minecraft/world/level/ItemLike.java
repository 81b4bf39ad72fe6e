// Plain stand-in for net.minecraft.world.level.ItemLike, written for this project.
package net.minecraft.world.level;

public class ItemLike {
}
