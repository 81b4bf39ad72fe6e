// Plain stand-in for net.minecraft.client.resources.model.BakedModel, written for this project.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

/** A model by name: models are never loaded, so it holds only where it would come from. */
public class BakedModel {
    private final ResourceLocation location;

    public BakedModel(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }
}
