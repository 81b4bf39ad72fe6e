// Plain stand-in for net.minecraft.client.renderer.ShaderInstance, written for this project.
package net.minecraft.client.renderer;

/** A shader program; none are loaded. */
public class ShaderInstance {
}
