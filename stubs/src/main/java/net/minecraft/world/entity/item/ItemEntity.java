// Plain stand-in for net.minecraft.world.entity.item.ItemEntity, written for this project.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
