// Plain stand-in for net.minecraft.client.gui.components.events.GuiEventListener, written for this project.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
}
