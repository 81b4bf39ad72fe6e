// Plain stand-in for net.minecraft.network.chat.MutableComponent, written for this project.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(Component sibling) {
        return m_7220_(sibling);
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        // Formats gather in a set; in the game a new colour replaces the old one and RESET clears
        // the style.
        formats.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = Component.super.m_6881_();
        copy.formats.addAll(formats);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        // Equal text and formats suffice here; the game compares contents, style and siblings.
        return o instanceof MutableComponent c && c.getString().equals(getString()) && c.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
