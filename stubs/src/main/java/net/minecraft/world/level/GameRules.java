// Plain stand-in for net.minecraft.world.level.GameRules, written for this project.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** A world's game rules: every registered rule with its current value. */
public class GameRules {
    private static final Map<Key<?>, Type<?>> REGISTERED = new LinkedHashMap<>();
    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (REGISTERED.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        REGISTERED.put(key, type);
        return key;
    }

    public static Map<Key<?>, Type<?>> registered() { return REGISTERED; }

    /** The rule's value in this world; a rule registered after the world was made starts at its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        Value<?> v = values.get(key);
        // Values are made on first read here, while the game makes one for every registered rule
        // when the rules are built and gives null for an unknown key rather than throwing.
        if (v == null) {
            Type<?> type = REGISTERED.get(key);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
            v = type.factory.get();
            values.put(key, v);
        }
        return (T) v;
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).get(); }

    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).get(); }

    public static enum Category {
        PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC;
    }

    public static final class Key<T extends Value<T>> {
        final String name;
        final Category category;

        Key(String name, Category category) {
            this.name = name;
            this.category = category;
        }

        public String getName() { return name; }

        public Category getCategory() { return category; }

        public boolean equals(Object o) { return o instanceof Key<?> k && k.name.equals(name); }

        public int hashCode() { return name.hashCode(); }

        public String toString() { return name; }
    }

    public static class Type<T extends Value<T>> {
        final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }
    }

    public abstract static class Value<T extends Value<T>> {
        /** Sets the value from text, as /gamerule does. */
        public abstract void setFromString(String text);

        public abstract String serialize();

        public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) { return new Type<>(() -> new BooleanValue(defaultValue)); }

        public boolean get() { return value; }

        /**
         * The server is ignored and no change callback runs, unlike the game's setter.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }

        public void set(boolean value, MinecraftServer server) { m_46246_(value, server); }

        public void setFromString(String text) { value = Boolean.parseBoolean(text); }

        public String serialize() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public static Type<IntegerValue> m_46312_(int defaultValue) { return new Type<>(() -> new IntegerValue(defaultValue)); }

        public int get() { return value; }

        /**
         * This setter also ignores the server and runs no change callback.
         */
        public void set(int value, MinecraftServer server) { this.value = value; }

        public void setFromString(String text) { value = Integer.parseInt(text.trim()); }

        public String serialize() { return Integer.toString(value); }
    }
}
