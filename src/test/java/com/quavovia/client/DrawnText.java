/*
 * Records every string that a GUI pass draws, in order, so tests can assert on the HUD or screen
 * text. Each override adds the text to lines and then draws it as usual.
 */
package com.quavovia.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A frame's GuiGraphics that keeps the text drawn on it, in order (there is no renderer to show it). */
final class DrawnText extends GuiGraphics {
    /**
     * Filled in draw order and never cleared; a fresh instance is needed for each frame.
     */
    final List<String> lines = new ArrayList<>();

    @Override
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        lines.add(text);
        return super.m_280056_(font, text, x, y, color, shadow);
    }

    @Override
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        lines.add(text.getString());
        return super.m_280614_(font, text, x, y, color, shadow);
    }

    @Override
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        // Uses the sequence's toString, which may differ from the text as it appears on screen.
        lines.add(text.toString());
        return super.m_280649_(font, text, x, y, color, shadow);
    }
}
