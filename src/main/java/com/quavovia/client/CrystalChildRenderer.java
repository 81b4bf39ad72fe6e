/*
 * Draws CrystalChildEntity through GeckoLib with a fixed model, texture and animation file
 * supplied by an anonymous GeoModel. The render type is built from the texture alone. Each frame
 * the pose is scaled to 90% inside a push/pop pair and drawn with full packed light, ignoring the
 * light value passed in.
 */
package com.quavovia.client;

import com.quavovia.entity.CrystalChildEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Crystal child — uses the doll GeckoLib model, scaled down slightly and
 * drawn at full brightness.
 */
public class CrystalChildRenderer extends GeoEntityRenderer<CrystalChildEntity> {
    private static final ResourceLocation GEO =
            new ResourceLocation("quavovia", "geo/doma_doll.geo.json");
    private static final ResourceLocation TEX =
            new ResourceLocation("quavovia", "textures/entity/crystal_child.png");
    private static final ResourceLocation ANIM =
            new ResourceLocation("quavovia", "animations/boss.animation.json");

    public CrystalChildRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GeoModel<CrystalChildEntity>() {
            @Override public ResourceLocation getModelResource(CrystalChildEntity e) { return GEO; }
            @Override public ResourceLocation getTextureResource(CrystalChildEntity e) { return TEX; }
            @Override public ResourceLocation getAnimationResource(CrystalChildEntity e) { return ANIM; }
        });
        this.f_114477_ = 0.35f;
    }

    @Override
    public RenderType getRenderType(CrystalChildEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public void m_7392_(CrystalChildEntity entity, float yaw, float partialTick,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        // The push and pop bracket the scale so the 0.9 factor does not carry over into whatever
        // the caller draws next.
        pose.m_85836_();
        pose.m_85841_(0.9f, 0.9f, 0.9f);
        // 0xF000F0 is the maximum packed block and sky light, so the child looks fully lit
        // whatever its surroundings.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, 0xF000F0);
        pose.m_85849_();
    }
}
