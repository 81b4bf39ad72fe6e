// Plain stand-in for net.minecraft.world.item.ArmorMaterial, written for this project.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
