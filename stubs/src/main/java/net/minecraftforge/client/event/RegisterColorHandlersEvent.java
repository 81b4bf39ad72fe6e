// Plain stand-in for net.minecraftforge.client.event.RegisterColorHandlersEvent, written for this project.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    /** Mods give items their tint functions. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors;

        public Item(Map<net.minecraft.world.item.Item, ItemColor> colors) { this.colors = colors; }

        public void register(ItemColor color, ItemLike... items) {
            for (ItemLike item : items) colors.put(item.m_5456_(), color);
        }
    }
}
