// Plain stand-in for net.minecraft.client.renderer.item.ItemProperties, written for this project.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
