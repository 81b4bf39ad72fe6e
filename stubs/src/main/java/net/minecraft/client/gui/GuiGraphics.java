// Plain stand-in for net.minecraft.client.gui.GuiGraphics, written for this project.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * GUI drawing. There is no renderer: fills, text, images and items draw nothing, but the pose
 * stack is real and text calls return where the text would end.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; }

    public PoseStack pose() { return m_280168_(); }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { }

    public void fill(int x1, int y1, int x2, int y2, int color) { m_280509_(x1, y1, x2, y2, color); }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        m_280024_(x1, y1, x2, y2, colorFrom, colorTo);
    }

    /**
     * Returns x plus the width and ignores the shadow flag, while the game's Font adds one pixel
     * to the end when it draws a shadow.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280614_(font, text, x, y, color, shadow);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) { return m_280614_(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color) { return m_280430_(font, text, x, y, color); }

    /**
     * Returns x unchanged, unlike the game, which returns where the text ends.
     */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x; }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, true);
    }


    /** Part of a texture at a size: the texture is never loaded, so nothing is drawn. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int texWidth, int texHeight) { }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        m_280411_(texture, x, y, width, height, u, v, width, height, texWidth, texHeight);
    }

    public void m_280480_(ItemStack stack, int x, int y) { }

    public void renderItem(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }

    public void m_280557_(Font font, Component text, int x, int y) { }

    public void renderTooltip(Font font, Component text, int x, int y) { m_280557_(font, text, x, y); }
}
