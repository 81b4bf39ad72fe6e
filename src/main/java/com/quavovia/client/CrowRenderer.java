/*
 * Renders the crow with the model and behaviour it inherits from ParrotRenderer, but returns the
 * same fixed crow texture for every parrot it is given.
 */
package com.quavovia.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ParrotRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Parrot;

public class CrowRenderer extends ParrotRenderer {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavovia", "textures/entity/crow.png");

    public CrowRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public ResourceLocation m_5478_(Parrot parrot) { return TEXTURE; }
}
