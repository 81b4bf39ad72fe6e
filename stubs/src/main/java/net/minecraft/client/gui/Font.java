// Plain stand-in for net.minecraft.client.gui.Font, written for this project.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring with a fixed advance of 6 pixels a character: no glyphs are loaded. */
public class Font {
    public static final int ADVANCE = 6;

    public int m_92895_(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE; }

    public int width(String text) { return m_92895_(text); }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    public int width(Component text) { return m_92852_(text); }

    /** The longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        int n = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, n));
    }

    /** Word-wraps the text to lines no wider than the width. */
    public List<String> wrapLines(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && m_92895_(next) > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrapLines(text.getString(), maxWidth)) out.add(FormattedCharSequence.m_13714_(line));
        return out;
    }
}
