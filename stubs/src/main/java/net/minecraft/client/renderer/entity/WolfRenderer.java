// Plain stand-in for net.minecraft.client.renderer.entity.WolfRenderer, written for this project.
package net.minecraft.client.renderer.entity;

public class WolfRenderer {
}
