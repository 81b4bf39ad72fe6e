// Plain stand-in for net.minecraft.network.syncher.EntityDataSerializer, written for this project.
package net.minecraft.network.syncher;

/** The kind of value a synched data entry holds. */
public final class EntityDataSerializer<T> {
    private final Class<T> type;

    EntityDataSerializer(Class<T> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EntityDataSerializer[" + type.getSimpleName() + "]";
    }
}
