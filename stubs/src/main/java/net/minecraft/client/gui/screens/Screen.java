// Plain stand-in for net.minecraft.client.gui.screens.Screen, written for this project.
package net.minecraft.client.gui.screens;

public class Screen {
}
