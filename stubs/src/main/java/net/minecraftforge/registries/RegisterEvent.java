// Plain stand-in for net.minecraftforge.registries.RegisterEvent, written for this project.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry; DeferredRegisters fill that registry then. */
public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    public IForgeRegistry<?> getForgeRegistry() {
        return registry;
    }
}
