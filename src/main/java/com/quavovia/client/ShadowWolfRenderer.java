package com.quavovia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WolfRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

/** Renders Shadow Wolves as enlarged wolves with their own texture. */
public class ShadowWolfRenderer extends WolfRenderer {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavovia", "textures/entity/shadow_wolf.png");

    public ShadowWolfRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.7F; // larger shadow under the bigger wolf
    }

    @Override
    public ResourceLocation m_5478_(Wolf wolf) {
        // Every shadow wolf uses this texture, whatever its state.
        return TEXTURE;
    }

    /** Render them bigger than an ordinary wolf. */
    protected void scale(Wolf wolf, PoseStack pose, float partialTickTime) {
        // 1.3x on all axes. The 0.7 shadow radius set in the constructor goes with this size.
        pose.m_85841_(1.3F, 1.3F, 1.3F);
    }

    @Override
    protected void m_7546_(Wolf entity, PoseStack stack,
                           float partialTickTime) {
        // The per-frame scale hook routes here, so the factor lives in scale().
        scale(entity, stack, partialTickTime);
    }
}
