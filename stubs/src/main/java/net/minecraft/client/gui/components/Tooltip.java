// Plain stand-in for net.minecraft.client.gui.components.Tooltip, written for this project.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    /**
     * Keeps no narration text, which the game's Tooltip stores with the message.
     */
    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }

    public static Tooltip create(Component message) { return m_257550_(message); }

    public Component message() { return message; }
}
