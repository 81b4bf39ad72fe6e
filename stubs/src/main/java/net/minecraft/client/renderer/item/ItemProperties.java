// Plain stand-in for net.minecraft.client.renderer.item.ItemProperties, written for this project.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** The model properties registered per item. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ClampedItemPropertyFunction m_174570_(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, property);
        return property;
    }

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        return m_174570_(item, name, property);
    }

    public static ClampedItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        // Only per-item registrations are searched, whereas Minecraft first checks its generic
        // properties, such as damage and cooldown, shared by all items.
        Map<ResourceLocation, ClampedItemPropertyFunction> map = PROPERTIES.get(item);
        return map == null ? null : map.get(name);
    }

    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) { return m_117829_(item, name); }
}
