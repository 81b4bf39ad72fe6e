package com.quavovia.client;

import com.quavovia.npc.SlayerNpcEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders a {@link SlayerNpcEntity} as a standard humanoid player model, dressed in a skin texture. */
public class SlayerNpcRenderer extends HumanoidMobRenderer<SlayerNpcEntity, PlayerModel<SlayerNpcEntity>> {

    private final ResourceLocation texture;

    public SlayerNpcRenderer(EntityRendererProvider.Context context, String textureName) {
        // The two-argument form uses wide 4px arms.
        this(context, textureName, false);
    }

    /**
     * @param slimArms whether the skin texture uses the 3px-wide "slim" arms (like Alex)
     *                 rather than the standard 4px arms (like Steve).
     */
    public SlayerNpcRenderer(EntityRendererProvider.Context context, String textureName, boolean slimArms) {
        // The arm model is fixed for the renderer's lifetime. The layer and flag must agree, or
        // arm geometry and texture mismatch.
        super(context, new PlayerModel<>(context.m_174023_(slimArms ? ModelLayers.f_171166_ : ModelLayers.f_171162_),
                slimArms), 0.5F);
        this.texture = new ResourceLocation("quavovia", "textures/entity/" + textureName + ".png");
    }

    @Override
    public ResourceLocation m_5478_(SlayerNpcEntity entity) {
        // Every entity of this renderer shares the one texture built in the constructor.
        return this.texture;
    }
}
