// Plain stand-in for net.minecraft.nbt.LongArrayTag, written for this project.
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) {
        this.values = values;
    }

    public byte m_7060_() { return TAG_LONG_ARRAY; }
    public LongArrayTag m_6426_() { return new LongArrayTag(values.clone()); }
    public String m_7916_() { return toString(); }
    public long[] m_128851_() { return values; }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag a && Arrays.equals(a.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Elements carry no L suffix and are joined by ", " here; the game writes "1L,2L".
        return "[L;" + Arrays.toString(values).substring(1);
    }
}
