// Plain stand-in for net.minecraft.client.renderer.MultiBufferSource, written for this project.
package net.minecraft.client.renderer;

public class MultiBufferSource {
    public static class BufferSource {
    }
}
