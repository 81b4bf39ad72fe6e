// Plain stand-in for net.minecraft.client.model.geom.EntityModelSet, written for this project.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The layer definitions by location: the game's humanoid ones and those the mods register. */
public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> roots = new HashMap<>();

    /**
     * Only these three layers are filled; the game loads every vanilla layer on resource reload.
     */
    public EntityModelSet() {
        roots.put(ModelLayers.f_171162_, () -> LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
        roots.put(ModelLayers.f_171166_, () -> LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, true), 64, 64));
        roots.put(ModelLayers.f_171223_, () -> LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 64));
    }

    /** Adds a layer, as the registration event does. */
    public void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        roots.put(location, definition);
    }

    public boolean has(ModelLayerLocation location) { return roots.containsKey(location); }

    public ModelPart m_171103_(ModelLayerLocation location) {
        Supplier<LayerDefinition> def = roots.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.get().m_171564_();
    }

    public ModelPart bakeLayer(ModelLayerLocation location) { return m_171103_(location); }
}
