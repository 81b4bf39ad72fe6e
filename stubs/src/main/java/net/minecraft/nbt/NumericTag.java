// Plain stand-in for net.minecraft.nbt.NumericTag, written for this project.
package net.minecraft.nbt;

/** A number tag: byte, short, int, long, float or double, told apart by its type id. */
public class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    public NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    public byte m_7060_() { return type; }
    public NumericTag m_6426_() { return this; }
    /**
     * Gives the bare number here; the game's text form adds the type suffix, as toString below
     * does.
     */
    public String m_7916_() { return value.toString(); }
    public byte m_7063_() { return value.byteValue(); }
    public short m_7053_() { return value.shortValue(); }
    public int m_7047_() { return value.intValue(); }
    public long m_7046_() { return value.longValue(); }
    public float m_7057_() { return value.floatValue(); }
    public double m_7061_() { return value.doubleValue(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + type;
    }

    @Override
    public String toString() {
        String suffix = switch (type) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
        return value + suffix;
    }
}
