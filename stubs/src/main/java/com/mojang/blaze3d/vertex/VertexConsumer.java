// Plain stand-in for com.mojang.blaze3d.vertex.VertexConsumer, written for this project.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes vertices; there is no renderer, so none are drawn. */
public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    VertexConsumer m_85950_(float r, float g, float b, float a);

    void m_5752_();

    /** A consumer that takes every vertex and keeps none. */
    VertexConsumer NONE = new VertexConsumer() {
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) { return this; }

        public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }

        public void m_5752_() { }
    };
}
