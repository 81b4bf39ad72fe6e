// Plain stand-in for net.minecraft.client.model.EntityModel, written for this project.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    public float f_102608_;
    public boolean f_102609_;
    /**
     * Starts false, though the game's model starts it true.
     */
    public boolean f_102610_;

    protected EntityModel() { }

    /** Poses the parts for this frame. */
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }

    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) { }

    /**
     * Abstract in the game; empty here.
     */
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) { }

    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        m_7695_(pose, buffer, light, overlay, r, g, b, a);
    }
}
