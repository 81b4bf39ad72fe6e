// Plain stand-in for net.minecraft.nbt.CompoundTag, written for this project.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags; a typed get returns 0, "", an empty tag or list when the key holds another type. */
public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so m_128431_, toString and the written bytes follow it; the
     * game keeps its tags in a HashMap, and its text form sorts the keys.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte m_7060_() { return TAG_COMPOUND; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    public String m_7916_() { return toString(); }

    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128456_() { return tags.isEmpty(); }
    public Tag m_128423_(String key) { return tags.get(key); }
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }
    public void m_128473_(String key) { tags.remove(key); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public byte m_128435_(String key) {
        Tag t = tags.get(key);
        return t == null ? 0 : t.m_7060_();
    }

    public boolean m_128425_(String key, int type) {
        int id = m_128435_(key);
        return id == type || (type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE);
    }

    private NumericTag number(String key) {
        return m_128425_(key, TAG_ANY_NUMERIC) ? (NumericTag) tags.get(key) : null;
    }

    public void m_128344_(String key, byte v) { tags.put(key, new NumericTag(TAG_BYTE, v)); }
    public void m_128376_(String key, short v) { tags.put(key, new NumericTag(TAG_SHORT, v)); }
    public void m_128405_(String key, int v) { tags.put(key, new NumericTag(TAG_INT, v)); }
    public void m_128356_(String key, long v) { tags.put(key, new NumericTag(TAG_LONG, v)); }
    public void m_128350_(String key, float v) { tags.put(key, FloatTag.m_128566_(v)); }
    public void m_128347_(String key, double v) { tags.put(key, new NumericTag(TAG_DOUBLE, v)); }
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    public void m_128385_(String key, int[] v) { tags.put(key, new IntArrayTag(v)); }
    public void m_128388_(String key, long[] v) { tags.put(key, new LongArrayTag(v)); }

    public void m_128362_(String key, UUID id) {
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public byte m_128445_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7063_(); }
    public short m_128448_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7053_(); }
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7047_(); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0L : n.m_7046_(); }
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0f : n.m_7057_(); }
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0.0 : n.m_7061_(); }
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public String m_128461_(String key) {
        return m_128425_(key, TAG_STRING) ? tags.get(key).m_7916_() : "";
    }

    public int[] m_128465_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0];
    }

    public long[] m_128467_(String key) {
        return m_128425_(key, TAG_LONG_ARRAY) ? ((LongArrayTag) tags.get(key)).m_128851_() : new long[0];
    }

    public boolean m_128403_(String key) {
        return m_128425_(key, TAG_INT_ARRAY) && m_128465_(key).length == 4;
    }

    public UUID m_128342_(String key) {
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag m_128469_(String key) {
        return m_128425_(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (m_128425_(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.m_7264_() == elementType) return list;
        }
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        // Keys are written bare here; the game's text form quotes any key holding characters other
        // than letters, digits, '_', '-', '.' and '+'.
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
}
