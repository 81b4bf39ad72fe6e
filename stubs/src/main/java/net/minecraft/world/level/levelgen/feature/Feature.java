// Plain stand-in for net.minecraft.world.level.levelgen.feature.Feature, written for this project.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

public abstract class Feature<FC> {
    /** The codec reads the feature's config from data; the features here take none. */
    public Feature(Codec<FC> configCodec) {
    }

    /** Places the feature at the context's origin; true when something was placed. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);
}
