// Plain stand-in for net.minecraftforge.common.capabilities.Capability, written for this project.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** A capability, one per type name (see CapabilityManager). */
public class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** inst when toCheck is this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
