// Plain stand-in for net.minecraft.nbt.ListTag, written for this project.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type id. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte m_7060_() { return TAG_LIST; }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    public String m_7916_() { return toString(); }

    /** The type id of the elements (0 while empty). */
    public byte m_7264_() { return type; }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void add(int i, Tag tag) {
        if (list.isEmpty()) type = tag.m_7060_();
        else if (tag.m_7060_() != type)
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag) {
        // With one element the type may change here; the game's set throws on any type mismatch.
        if (tag.m_7060_() != type && list.size() > 1)
            throw new UnsupportedOperationException("Trying to set tag of type " + tag.m_7060_() + " in list of " + type);
        type = tag.m_7060_();
        return list.set(i, tag);
    }

    @Override
    public Tag remove(int i) {
        Tag old = list.remove(i);
        if (list.isEmpty()) type = 0;
        return old;
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String m_128778_(int i) {
        // A non-string element gives "" here; the game returns that element's text form.
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    @Override
    public String toString() {
        return list.toString().replace(" ", "");
    }
}
