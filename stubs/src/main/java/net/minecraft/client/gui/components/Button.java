// Plain stand-in for net.minecraft.client.gui.components.Button, written for this project.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractButton {
    protected final OnPress f_93717_;

    /**
     * Takes no narration argument, unlike the game's Button constructor, which also takes a
     * narration supplier.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public static Builder builder(Component message, OnPress onPress) { return m_253074_(message, onPress); }

    /** Runs the button's action. */
    @Override
    public void m_5691_() { onPress(); }

    public void onPress() { f_93717_.m_93750_(this); }

    @FunctionalInterface
    public interface OnPress {
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;
        private int x, y, width = 150, height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) { return m_252987_(x, y, width, height); }

        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder tooltip(Tooltip tooltip) { return m_257505_(tooltip); }

        public Button m_253136_() {
            Button b = new Button(x, y, width, height, message, onPress);
            b.m_257544_(tooltip);
            return b;
        }

        public Button build() { return m_253136_(); }
    }
}
