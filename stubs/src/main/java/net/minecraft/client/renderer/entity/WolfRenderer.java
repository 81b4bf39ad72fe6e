// Plain stand-in for net.minecraft.client.renderer.entity.WolfRenderer, written for this project.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.animal.Wolf;

public class WolfRenderer extends MobRenderer<Wolf, EntityModel<Wolf>> {
    public WolfRenderer(EntityRendererProvider.Context context) {
        // An empty model and no collar layer, where Minecraft bakes a wolf model and adds the
        // collar layer.
        super(context, new EntityModel<Wolf>() { }, 0.5F);
    }
}
