// Plain stand-in for net.minecraft.client.renderer.GameRenderer, written for this project.
package net.minecraft.client.renderer;

public class GameRenderer {
}
