// Plain stand-in for net.minecraft.core.Registry, written for this project.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry that maps ids to the objects registered under them, in registration order. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public T register(ResourceLocation id, T value) {
        // A repeated id or value just overwrites the earlier mapping here, whereas Minecraft's
        // registry rejects a duplicate key or value with an exception.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        T value = byId.get(id.m_135782_());
        if (value == null) throw new IllegalStateException("Missing key in " + key + ": " + id);
        return Holder.Reference.of(id, value);
    }
}
