// Plain stand-in for net.minecraft.client.renderer.MultiBufferSource, written for this project.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    default VertexConsumer getBuffer(RenderType type) { return m_6299_(type); }

    /**
     * Hands out buffers by render type; ending a batch runs the type's setup and clear actions.
     * The vertices are not kept: there is no renderer.
     */
    class BufferSource implements MultiBufferSource {
        private final java.util.Set<RenderType> open = new java.util.LinkedHashSet<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            open.add(type);
            return VertexConsumer.NONE;
        }

        public void m_109912_(RenderType type) {
            if (open.remove(type)) {
                type.m_110185_();
                type.m_110188_();
            }
        }

        public void endBatch(RenderType type) { m_109912_(type); }

        public void m_109911_() {
            for (RenderType type : java.util.List.copyOf(open)) m_109912_(type);
        }

        public void endBatch() { m_109911_(); }
    }
}
