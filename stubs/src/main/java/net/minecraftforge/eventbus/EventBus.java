// Plain stand-in for net.minecraftforge.eventbus.EventBus, written for this project.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** A dispatching event bus: listeners by event type, generic filter and priority. */
public class EventBus implements IEventBus {

    private record Listener(Class<?> eventType, Type generic, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> call) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Registering the same object or class again adds its listeners a second time, so each
        // then runs twice on every post, unlike Forge's bus, which ignores a target that is
        // already registered.
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        // Only methods declared by the class itself are scanned: non-public ones are taken too
        // (made accessible below) and inherited ones are not, unlike Forge's bus, which looks at
        // public methods, inherited ones included.
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) {
                continue;
            }
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but no single Event parameter");
            }
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0])
                    && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                Type arg = pt.getActualTypeArguments()[0];
                generic = arg instanceof ParameterizedType inner ? inner.getRawType() : arg;
            }
            m.setAccessible(true);
            Object instance = statics ? null : target;
            add(m.getParameterTypes()[0], generic, sub.priority(), sub.receiveCanceled(), e -> {
                try {
                    m.invoke(instance, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException r) throw r;
                    if (ex.getCause() instanceof Error err) throw err;
                    throw new RuntimeException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        add(eventTypeOf(consumer), null, priority, false, cast(consumer));
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        add(eventType, null, priority, receiveCanceled, cast(consumer));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter,
            Consumer<T> consumer) {
        add(eventTypeOf(consumer), genericClassFilter, EventPriority.NORMAL, false, cast(consumer));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : snapshot) {
                if (l.priority() != priority || !l.eventType().isInstance(event)) {
                    continue;
                }
                if (l.generic() != null
                        && !(event instanceof GenericEvent<?> g && l.generic().equals(g.getGenericType()))) {
                    continue;
                }
                if (event.isCanceled() && !l.receiveCanceled()) {
                    continue;
                }
                l.call().accept(event);
            }
        }
        return event.isCanceled();
    }

    private void add(Class<?> eventType, Type generic, EventPriority priority, boolean receiveCanceled,
            Consumer<Event> call) {
        synchronized (listeners) {
            listeners.add(new Listener(eventType, generic, priority, receiveCanceled, call));
        }
    }

    private static Class<?> eventTypeOf(Consumer<?> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Cannot read the event type of listener " + consumer);
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> cast(Consumer<T> consumer) {
        return e -> consumer.accept((T) e);
    }
}
