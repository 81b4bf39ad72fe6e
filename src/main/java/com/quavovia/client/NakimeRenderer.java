/*
 * Renders Nakime through GeckoLib using fixed geometry, texture and animation files from the
 * quavovia namespace. After the normal animation pass, it also hides or shows the big_eye bone by
 * the entity's awakened state.
 */
package com.quavovia.client;

import com.quavovia.boss.NakimeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for Nakime.
 */
public class NakimeRenderer extends GeoEntityRenderer<NakimeEntity> {

    public NakimeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model());
        this.f_114477_ = 0.5F;
    }

    public static class Model extends GeoModel<NakimeEntity> {
        private static final ResourceLocation GEO = new ResourceLocation("quavovia", "geo/nakime.geo.json");
        private static final ResourceLocation TEX = new ResourceLocation("quavovia", "textures/entity/nakime.png");
        private static final ResourceLocation ANIM = new ResourceLocation("quavovia", "animations/nakime.animation.json");

        @Override
        public ResourceLocation getModelResource(NakimeEntity e) {
            return GEO;
        }

        @Override
        public ResourceLocation getTextureResource(NakimeEntity e) {
            return TEX;
        }

        @Override
        public ResourceLocation getAnimationResource(NakimeEntity e) {
            return ANIM;
        }

        @Override
        public void setCustomAnimations(NakimeEntity e, long instanceId, AnimationState<NakimeEntity> state) {
            super.setCustomAnimations(e, instanceId, state);
            // The big eye shows only once she is awakened.
            CoreGeoBone eye = getAnimationProcessor().getBone("big_eye");
            // Guarded so a model without a big_eye bone is left alone.
            if (eye != null) {
                // Set on every call, not once, so visibility follows the entity's state in both
                // directions.
                eye.setHidden(!e.isAwakened());
            }
        }
    }
}
