// Plain stand-in for net.minecraft.core.RegistryAccess, written for this project.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;

/** The registries of one server, each created empty when first asked for. */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>((ResourceKey) k));
    }
}
