// Plain stand-in for net.minecraft.world.level.block.state.properties.Property, written for this project.
package net.minecraft.world.level.block.state.properties;

/** A named block state property; two properties are the same when name and value type match. */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    public Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public Class<T> getValueClass() { return type; }

    public boolean equals(Object o) {
        return o instanceof Property<?> p && p.name.equals(name) && p.type == type;
    }

    public int hashCode() { return name.hashCode() * 31 + type.hashCode(); }

    public String toString() { return name; }
}
