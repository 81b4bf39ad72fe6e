// Plain stand-in for net.minecraft.client.renderer.entity.ParrotRenderer, written for this project.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.animal.Parrot;

public class ParrotRenderer extends MobRenderer<Parrot, EntityModel<Parrot>> {
    public ParrotRenderer(EntityRendererProvider.Context context) {
        // An empty model is used here, where Minecraft bakes the parrot model from its model
        // layer.
        super(context, new EntityModel<Parrot>() { }, 0.3F);
    }
}
