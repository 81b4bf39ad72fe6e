// Plain stand-in for net.minecraftforge.common.util.LazyOptional, written for this project.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value made on first use, until invalidated. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private T resolved;
    /**
     * No invalidate() exists in this stub, so valid stays true. Forge's LazyOptional can be
     * invalidated, and from then on it reports empty and notifies its listeners.
     */
    private boolean valid = true;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T getValue() {
        if (!valid || supplier == null) {
            return null;
        }
        if (resolved == null) {
            resolved = supplier.get();
        }
        return resolved;
    }

    public boolean isPresent() {
        return getValue() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T v = getValue();
        if (v != null) {
            consumer.accept(v);
        }
    }

    /** A LazyOptional of the mapped value; empty when this one is. */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = getValue();
        return v == null ? empty() : LazyOptional.of(() -> mapper.apply(v));
    }

    public T orElse(T other) {
        T v = getValue();
        return v != null ? v : other;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

}
