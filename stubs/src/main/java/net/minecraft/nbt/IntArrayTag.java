// Plain stand-in for net.minecraft.nbt.IntArrayTag, written for this project.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public byte m_7060_() { return TAG_INT_ARRAY; }
    public IntArrayTag m_6426_() { return new IntArrayTag(values.clone()); }
    public String m_7916_() { return toString(); }
    public int[] m_128648_() { return values; }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Joins elements with ", " here; the game's text uses bare commas.
        return "[I;" + Arrays.toString(values).substring(1);
    }
}
