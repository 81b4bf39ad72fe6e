// Plain stand-in for net.minecraft.client.renderer.entity.EntityRenderer, written for this project.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRendererProvider.Context context;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.context = context; }

    public float shadowRadius() { return f_114477_; }

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        render(entity, yaw, partialTick, pose, buffers, light);
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }

    /** The entity's texture; textures are never loaded. */
    public ResourceLocation m_5478_(T entity) { return getTextureLocation(entity); }

    /**
     * Returns null here, whereas Minecraft's EntityRenderer declares this method abstract, so each
     * renderer must supply its own texture.
     */
    public ResourceLocation getTextureLocation(T entity) { return null; }
}
