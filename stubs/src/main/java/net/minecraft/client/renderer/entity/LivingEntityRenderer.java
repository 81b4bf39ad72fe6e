// Plain stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer, written for this project.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/**
 * A living entity's renderer: scales, poses the model and runs its layers. The vertices go to a
 * buffer that draws nothing.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    public final boolean addLayer(RenderLayer<T, M> layer) { return m_115326_(layer); }

    public List<RenderLayer<T, M>> layers() { return f_115291_; }

    @Override
    public M m_7200_() { return f_115290_; }

    public M getModel() { return m_7200_(); }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) { }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(entity, pose, partialTick);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        float age = entity.f_19797_ + partialTick;
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        // Limb swing, swing amount, head yaw and pitch are passed as zero and yaw is ignored, and
        // the overlay never shows the hurt flash, whereas Minecraft works these out from the
        // entity on each frame.
        f_115290_.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
        if (!entity.m_20145_()) {
            f_115290_.m_7695_(pose, buffers.m_6299_(RenderType.m_110473_(m_5478_(entity))), light,
                    OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, 0.0F, 0.0F, partialTick, age, 0.0F, 0.0F);
        }
        pose.m_85849_();
    }
}
