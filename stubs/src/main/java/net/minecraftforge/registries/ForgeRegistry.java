// Plain stand-in for net.minecraftforge.registries.ForgeRegistry, written for this project.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry mapping ids to objects both ways; an id or object can be registered once. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        }
        if (ids.containsKey(value)) {
            throw new IllegalStateException("Object registered twice in " + key + ": " + ids.get(value) + " and " + id);
        }
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        // An unknown id gives null in this stub; Forge's registry, when it has a default key,
        // returns the default entry instead.
        return byId.get(id);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public synchronized Collection<V> getValues() {
        return Collections.unmodifiableCollection(byId.values());
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
