// Plain stand-in for net.minecraft.client.gui.components.Renderable, written for this project.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick);
}
