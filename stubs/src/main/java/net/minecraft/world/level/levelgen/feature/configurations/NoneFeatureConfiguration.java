// Plain stand-in for net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration, written for this project.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

/** The empty configuration of a feature that takes none. */
public class NoneFeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(INSTANCE);
}
