/*
 * Draws the HeroSlayerEntity with the player model, with wide or slim arms, and picks a base or
 * wounded skin each frame. The constructor builds both texture locations once and attaches
 * MarkLayer. getTextureLocation chooses between them using e.wounded(). MarkLayer then draws the
 * same posed model a second time with a translucent emissive mark texture whenever marked() is
 * true and the entity is visible.
 */
package com.quavovia.client;

import com.quavovia.npc.HeroSlayerEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class HeroRenderer extends HumanoidMobRenderer<HeroSlayerEntity, PlayerModel<HeroSlayerEntity>> {

    private final ResourceLocation texture;
    @Nullable private final ResourceLocation wounded;

    public HeroRenderer(EntityRendererProvider.Context ctx, String tex,
                        @Nullable String woundedTex, boolean slim) {
        // The slim flag picks both the baked slim-arm layer and the model's slim mode, so the
        // geometry matches the skin; 0.5f is the shadow radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(slim ? ModelLayers.PLAYER_SLIM
                : ModelLayers.PLAYER), slim), 0.5f);
        // Resolves to textures/entity/<tex>.png in the quavovia namespace.
        this.texture = new ResourceLocation("quavovia", "textures/entity/" + tex + ".png");
        // A null woundedTex leaves this field null, which makes getTextureLocation always return
        // the base texture.
        this.wounded = woundedTex == null ? null
                : new ResourceLocation("quavovia", "textures/entity/" + woundedTex + ".png");
        addLayer(new MarkLayer(this));
    }

    /** Pulsing emissive glow over marked heroes. */
    static class MarkLayer extends RenderLayer<HeroSlayerEntity, PlayerModel<HeroSlayerEntity>> {
        private static final ResourceLocation MARK = new ResourceLocation(
                "quavovia", "textures/entity/hero_mark.png");
        MarkLayer(RenderLayerParent<HeroSlayerEntity, PlayerModel<HeroSlayerEntity>> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buf, int light, HeroSlayerEntity e,
                           float lw, float la, float pt, float time, float yr, float xr) {
            if (!e.marked() || e.isInvisible()) return;
            // Alpha swings between 0.5 (sin = -1) and 1.0 (sin = 1), with one full cycle every
            // 2π/0.25 ≈ 25 units of time.
            float pulse = 0.75f + 0.25f * (float) Math.sin(time * 0.25f);
            VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucentEmissive(MARK));
            // 0xF000F0 is the maximum packed block and sky light, so the mark glows at full
            // brightness regardless of surrounding light.
            this.getParentModel().renderToBuffer(pose, vc, 0xF000F0,
                    OverlayTexture.NO_OVERLAY, 1f, 1f, 1f, pulse);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(HeroSlayerEntity e) {
        return wounded != null && e.wounded() ? wounded : texture;
    }
}
