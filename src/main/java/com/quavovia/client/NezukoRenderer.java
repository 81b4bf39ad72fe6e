/*
 * Supplies fixed quavovia geometry and animation paths to GeckoLib and picks one of two textures
 * per entity.
 */
package com.quavovia.client;

import com.quavovia.entity.NezukoEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

// GeckoLib renderer for Nezuko; the texture switches when she is awakened.
public class NezukoRenderer extends GeoEntityRenderer<NezukoEntity> {

    public NezukoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model());
        this.f_114477_ = 0.45F;
    }

    public static class Model extends GeoModel<NezukoEntity> {
        private static final ResourceLocation GEO = new ResourceLocation("quavovia", "geo/nezuko.geo.json");
        private static final ResourceLocation TEX = new ResourceLocation("quavovia", "textures/entity/nezuko.png");
        private static final ResourceLocation TEX_AWAKE = new ResourceLocation("quavovia", "textures/entity/nezuko_awake.png");
        /**
         * Points at the shared boss.animation.json path rather than a Nezuko-named file.
         */
        private static final ResourceLocation ANIM = new ResourceLocation("quavovia", "animations/boss.animation.json");

        @Override
        public ResourceLocation getModelResource(NezukoEntity entity) {
            return GEO;
        }

        @Override
        public ResourceLocation getTextureResource(NezukoEntity entity) {
            // Asked on each texture lookup with no cached state here, so the texture follows
            // isAwakened as soon as it changes.
            return entity.isAwakened() ? TEX_AWAKE : TEX;
        }

        @Override
        public ResourceLocation getAnimationResource(NezukoEntity entity) {
            return ANIM;
        }
    }
}
