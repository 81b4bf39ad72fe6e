// Plain stand-in for net.minecraft.client.gui.screens.Screen, written for this project.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A screen: its widgets, input and closing. Each member the mod uses under both names has the SRG
 * one call the Mojang-named one, so an override under either name takes effect.
 */
public class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Minecraft minecraft;
    protected Font f_96547_;
    protected Font font;
    public int f_96543_;
    public int width;
    public int f_96544_;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opened at a size: sets the fields under both names, then builds the widgets. */
    public final void m_6575_(Minecraft mc, int width, int height) {
        this.f_96541_ = mc;
        this.minecraft = mc;
        this.f_96547_ = mc.f_91062_;
        this.font = mc.f_91062_;
        this.f_96543_ = width;
        this.width = width;
        this.f_96544_ = height;
        this.height = height;
        clearWidgets();
        m_7856_();
    }

    protected void m_7856_() { init(); }

    protected void init() { }

    protected void m_232761_() {
        clearWidgets();
        m_7856_();
    }

    private void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { return m_142416_(widget); }

    /** The widgets that take input, in the order they were added. */
    public List<GuiEventListener> m_6702_() { return children; }


    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { render(g, mouseX, mouseY, partialTick); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables) r.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { renderBackground(g); }

    public void renderBackground(GuiGraphics g) { }

    public boolean m_6375_(double mouseX, double mouseY, int button) { return mouseClicked(mouseX, mouseY, button); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return keyPressed(keyCode, scanCode, modifiers); }

    /** Escape closes the screen when it allows it. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_6913_() { return shouldCloseOnEsc(); }

    public boolean shouldCloseOnEsc() { return true; }

    public boolean m_7043_() { return isPauseScreen(); }

    public boolean isPauseScreen() { return true; }

    public void m_7379_() { onClose(); }

    public void onClose() { f_96541_.m_91152_(null); }

    public void m_7861_() { removed(); }

    public void removed() { }
}
