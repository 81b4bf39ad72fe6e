// Plain stand-in for net.minecraft.client.resources.model.ModelManager, written for this project.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The extra models registered by name; any other name gives the missing model. */
public class ModelManager {
    public static final ResourceLocation MISSING = new ResourceLocation("minecraft", "builtin/missing");
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new BakedModel(MISSING);

    public void register(ResourceLocation location) { models.put(location, new BakedModel(location)); }

    public BakedModel getModel(ResourceLocation location) { return models.getOrDefault(location, missing); }

    public BakedModel m_119422_() { return missing; }
}
