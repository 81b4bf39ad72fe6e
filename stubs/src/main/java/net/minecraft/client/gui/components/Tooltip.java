// Plain stand-in for net.minecraft.client.gui.components.Tooltip, written for this project.
package net.minecraft.client.gui.components;

public class Tooltip {
}
