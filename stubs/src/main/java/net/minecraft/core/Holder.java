// Plain stand-in for net.minecraft.core.Holder, written for this project.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T m_203334_();

    default T value() {
        return m_203334_();
    }

    /** True when the holder's registry id is the given one. */
    boolean m_203373_(ResourceLocation id);

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        private Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** A reference that holds the value directly, with no registry key. */
        public static <T> Reference<T> m_255069_(T value) {
            return new Reference<>(null, value);
        }

        public static <T> Reference<T> of(ResourceKey<T> key, T value) {
            return new Reference<>(key, value);
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203373_(ResourceLocation id) {
            return key != null && key.m_135782_().equals(id);
        }
    }
}
