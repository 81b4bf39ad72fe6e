// Plain stand-in for net.minecraft.client.renderer.GameRenderer, written for this project.
package net.minecraft.client.renderer;

public class GameRenderer {
    /** The position-colour shader: no shaders are loaded, so there is none. */
    public static ShaderInstance m_172811_() { return null; }
}
