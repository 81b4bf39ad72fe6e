// Plain stand-in for net.minecraftforge.eventbus.api.GenericEvent, written for this project.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event whose listeners are filtered by one generic type (addGenericListener). */
public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent(Class<T> type) {
        this.type = type;
    }

    public Type getGenericType() {
        return type;
    }
}
