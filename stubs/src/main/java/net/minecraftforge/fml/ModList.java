// Plain stand-in for net.minecraftforge.fml.ModList, written for this project.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** The game, Forge and GeckoLib are carried by the stand-in; the loader adds the mod it finds. */
    private final Set<String> mods = new LinkedHashSet<>(Set.of("minecraft", "forge", "geckolib"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    public void add(String modId) {
        mods.add(modId);
    }
}
