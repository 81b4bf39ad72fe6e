/*
 * Draws any NpcEntity subtype with the standard humanoid model, using a texture fixed by name when
 * the renderer is built.
 */
package com.quavovia.client;

import com.quavovia.npc.NpcEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class NpcRenderer<T extends NpcEntity> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
    private final ResourceLocation texture;

    public NpcRenderer(EntityRendererProvider.Context context, String textureName) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
        // Built once from the name: "foo" becomes textures/entity/foo.png in quavovia.
        this.texture = new ResourceLocation("quavovia", "textures/entity/" + textureName + ".png");
    }

    /**
     * The entity is ignored, so every NPC drawn by one renderer instance gets the same texture.
     */
    @Override
    public ResourceLocation m_5478_(T entity) {
        return this.texture;
    }
}
