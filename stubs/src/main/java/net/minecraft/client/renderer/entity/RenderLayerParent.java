// Plain stand-in for net.minecraft.client.renderer.entity.RenderLayerParent, written for this project.
package net.minecraft.client.renderer.entity;

public class RenderLayerParent<T, U> {
}
