// Plain stand-in for net.minecraft.client.gui.components.AbstractWidget, written for this project.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget: bounds, message, tooltip, and the active/visible flags that gate clicks. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int f_93618_;
    protected int f_93619_;
    private Component message;
    private Tooltip tooltip;
    /** Active under its SRG name and its Mojang name: a click needs both (the mod writes one or the other). */
    public boolean f_93623_ = true;
    public boolean active = true;
    public boolean f_93624_ = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public void m_93666_(Component message) { this.message = message; }

    public void setMessage(Component message) { m_93666_(message); }

    public Component m_6035_() { return message; }

    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public void setTooltip(Tooltip tooltip) { m_257544_(tooltip); }

    public boolean m_142518_() { return f_93624_ && f_93623_ && active; }

    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_142518_() || button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** Called for a left click on an active widget. */
    public void m_5716_(double mouseX, double mouseY) { }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }
}
