/*
 * Renders the demon mob with the player-shaped model baked from a vanilla layer and a 0.5 shadow
 * radius. It returns one fixed texture for every demon, whatever the entity's state.
 */
package com.quavovia.client;

import com.quavovia.entity.DemonEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DemonRenderer extends HumanoidMobRenderer<DemonEntity, PlayerModel<DemonEntity>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavovia", "textures/entity/demon.png");

    public DemonRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171166_), true), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(DemonEntity entity) {
        return TEXTURE;
    }
}
