// Plain stand-in for net.minecraft.client.model.geom.ModelLayerLocation, written for this project.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {

    @Override
    public String toString() { return model + "#" + layer; }
}
