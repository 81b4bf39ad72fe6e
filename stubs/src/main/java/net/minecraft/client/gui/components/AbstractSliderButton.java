// Plain stand-in for net.minecraft.client.gui.components.AbstractSliderButton, written for this project.
package net.minecraft.client.gui.components;

public class AbstractSliderButton {
}
