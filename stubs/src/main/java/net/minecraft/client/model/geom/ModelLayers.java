// Plain stand-in for net.minecraft.client.model.geom.ModelLayers, written for this project.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /**
     * Only three layers exist here; the game defines one for each model.
     */
    public static final ModelLayerLocation f_171162_ = layer("player");
    public static final ModelLayerLocation PLAYER = f_171162_;
    public static final ModelLayerLocation f_171166_ = layer("player_slim");
    public static final ModelLayerLocation PLAYER_SLIM = f_171166_;
    public static final ModelLayerLocation f_171223_ = layer("zombie");

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", name), "main");
    }
}
