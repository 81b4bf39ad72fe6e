package com.quavovia.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Base for the selection screens: Esc goes back to the parent screen, or to the pause menu. */
public abstract class SelectionScreenBase extends Screen {

    @Nullable protected final Screen parent;

    protected SelectionScreenBase(Component title, @Nullable Screen parent) {
        super(title);
        this.parent = parent;
    }

    /**
     * Turned off so the default Esc handling does not close the screen; keyPressed below handles
     * Esc instead.
     */
    @Override public boolean m_6913_() { return false; }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW key code for Escape.
        if (keyCode == 256 && f_96541_ != null) {
            // Esc: back to the parent screen, or the pause menu when there is none.
            f_96541_.m_91152_(parent != null ? parent : new PauseScreen(true));
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** Draws a color swatch with a one-pixel black frame. */
    protected static void drawSwatch(GuiGraphics g, int x, int y, int size, int rgb) {
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF000000);
        // Alpha is forced opaque, so callers pass plain 0xRRGGBB. A size of 10 gives a 12x12 black
        // frame behind the swatch.
        g.m_280509_(x, y, x + size, y + size, 0xFF000000 | rgb);
    }
}
