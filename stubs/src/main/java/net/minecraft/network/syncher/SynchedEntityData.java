// Plain stand-in for net.minecraft.network.syncher.SynchedEntityData, written for this project.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

/** An entity's synched values, stored by accessor; the client's copy of the entity takes them over. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data item " + key.id() + " for " + entity);
        return (T) values.get(key.id());
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data item " + key.id() + " for " + entity);
        values.put(key.id(), value);
    }

    /** The values the server's entity holds now, as the client gets them. */
    public void assignValues(SynchedEntityData from) { values.putAll(from.values); }
}
