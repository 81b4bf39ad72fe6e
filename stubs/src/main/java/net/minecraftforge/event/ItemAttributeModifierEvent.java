// Plain stand-in for net.minecraftforge.event.ItemAttributeModifierEvent, written for this project.
package net.minecraftforge.event;

public class ItemAttributeModifierEvent {
}
