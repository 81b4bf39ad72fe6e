// Plain stand-in for net.minecraft.client.gui.components.AbstractSliderButton, written for this project.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider over 0..1: a click at an x sets the value there. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93611_((mouseX - (m_252754_() + 4)) / (f_93618_ - 8));
    }

    /** Sets the value (clamped to 0..1); a change is applied and shown. */
    public void m_93611_(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
}
