// Plain stand-in for net.minecraft.network.chat.Component, written for this project.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents m_214077_();

    List<Component> m_7360_();

    /** The whole text as the client shows it: this component's own, then its siblings'. */
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /**
     * Unlike the game's copy, which also carries the style, this copy takes only the contents and
     * siblings.
     */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        for (Component c : m_7360_()) copy.m_7220_(c);
        return copy;
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent literal(String text) {
        return m_237113_(text);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    static MutableComponent empty() {
        return m_237119_();
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    static MutableComponent translatable(String key, Object... args) {
        return m_237110_(key, args);
    }
}
