// Plain stand-in for net.minecraft.world.level.storage.DimensionDataStorage, written for this project.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. Data that was saved (see save) is loaded through the caller's
 * loader the first time it is asked for; otherwise it is created fresh.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag tag = saved.get(name);
            d = tag != null ? load.apply(tag) : create.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    /** Writes every dirty entry to its tag, as the host does when the world is saved. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue().isDirty()) {
                saved.put(e.getKey(), e.getValue().m_7176_(new CompoundTag()));
                e.getValue().setDirty(false);
            }
        }
    }

}
