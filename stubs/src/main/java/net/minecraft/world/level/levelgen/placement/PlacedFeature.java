// Plain stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature, written for this project.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.Feature;

/** A feature as the data places it. */
public class PlacedFeature {
    private final Feature<?> feature;

    public PlacedFeature(Feature<?> feature) {
        this.feature = feature;
    }

    public Feature<?> feature() {
        return feature;
    }
}
