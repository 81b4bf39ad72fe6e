// Plain stand-in for net.minecraftforge.fml.ModLoadingContext, written for this project.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

/** The mod being constructed: its id, its mod bus, its configs and extension points. */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeNamespace = "minecraft";
    private IEventBus modEventBus;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();
    private final Map<ModConfig.Type, ModConfig> configs = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Called by the loader before it constructs the mod. */
    public void setActive(String modId, IEventBus modBus) {
        activeNamespace = modId;
        modEventBus = modBus;
        ModList.get().add(modId);
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Registers the config and loads it from its file (written with the defaults if absent). */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ModConfig config = new ModConfig(type, spec, activeNamespace);
        configs.put(type, config);
        spec.load(config.getFullPath());
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<? extends T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.of(point.cast(s.get()));
    }
}
