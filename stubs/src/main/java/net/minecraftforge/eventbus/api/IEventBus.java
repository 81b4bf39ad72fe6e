// Plain stand-in for net.minecraftforge.eventbus.api.IEventBus, written for this project.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes the static @SubscribeEvent methods of a Class, or the instance ones of an object. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer);

    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer);

    /** Runs every matching listener; returns true when the event ended up cancelled. */
    boolean post(Event event);
}
