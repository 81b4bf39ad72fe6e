/*
 * Draws a mob on the player model, picking the slim- or wide-armed layer once at construction. It
 * builds one texture path from the given name, so every entity drawn by an instance shares that
 * skin.
 */
package com.quavovia.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** Renders a mob as a standard humanoid player model dressed in a skin texture. */
public class SkinMobRenderer<T extends Mob> extends HumanoidMobRenderer<T, PlayerModel<T>> {
    private final ResourceLocation texture;

    public SkinMobRenderer(EntityRendererProvider.Context ctx, String textureName, boolean slimArms) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(slimArms ? ModelLayers.f_171166_ : ModelLayers.f_171162_),
                slimArms), 0.5F);
        this.texture = new ResourceLocation("quavovia", "textures/entity/" + textureName + ".png");
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // The entity is not consulted; the path is fixed per renderer instance.
        return texture;
    }
}
