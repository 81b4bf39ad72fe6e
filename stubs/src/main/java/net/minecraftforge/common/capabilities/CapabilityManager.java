// Plain stand-in for net.minecraftforge.common.capabilities.CapabilityManager, written for this project.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new HashMap<>();

    /** The one capability for the token's type, made on first request. */
    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(token.getType());
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String name) {
        return (Capability<T>) CAPABILITIES.computeIfAbsent(name, Capability::new);
    }
}
