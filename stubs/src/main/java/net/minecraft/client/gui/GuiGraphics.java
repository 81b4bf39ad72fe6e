// Plain stand-in for net.minecraft.client.gui.GuiGraphics, written for this project.
package net.minecraft.client.gui;

public class GuiGraphics {
}
