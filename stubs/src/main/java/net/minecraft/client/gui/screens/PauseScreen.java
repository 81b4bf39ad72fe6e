// Plain stand-in for net.minecraft.client.gui.screens.PauseScreen, written for this project.
package net.minecraft.client.gui.screens;

public class PauseScreen {
}
