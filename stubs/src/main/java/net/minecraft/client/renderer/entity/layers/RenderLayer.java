// Plain stand-in for net.minecraft.client.renderer.entity.layers.RenderLayer, written for this project.
package net.minecraft.client.renderer.entity.layers;

public class RenderLayer<T, U> {
}
