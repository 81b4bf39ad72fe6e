// Plain stand-in for net.minecraft.client.renderer.RenderType, written for this project.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A named render state: its setup and clear actions run around each batch. */
public class RenderType {
    /**
     * Each entity render type here has a null vertex format and setup and clear actions that do
     * nothing, so running a batch binds no texture or shader, unlike Minecraft, whose entity
     * render types set texture, shader and blend state.
     */
    private static final Map<String, RenderType> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    private static RenderType entity(String kind, ResourceLocation texture) {
        String name = kind + "[" + texture + "]";
        return BY_NAME.computeIfAbsent(name, n -> new RenderType(n, null, VertexFormat.Mode.QUADS, 256, true, true, () -> { }, () -> { }));
    }

    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }

    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture); }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return m_234338_(texture); }

    public void m_110185_() { setupState.run(); }

    public void m_110188_() { clearState.run(); }

    @Override
    public String toString() { return name; }
}
