/*
 * Queues two world-gen features in the quavovia namespace on one deferred register. Neither
 * feature takes settings, so each is built with the NoneFeatureConfiguration codec.
 */
package com.quavovia.registry;

import com.quavovia.world.CastleMazeFeature;
import com.quavovia.world.WisteriaGroveFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** World-gen Features: wisteria groves and the castle maze. */
public final class ModFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "quavovia");

    /**
     * The supplier waits until the feature registry is populated before building the instance, so
     * callers reach it through get() after registration.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> WISTERIA_GROVE =
            FEATURES.register("wisteria_grove", () -> new WisteriaGroveFeature(NoneFeatureConfiguration.f_67815_));

    public static final RegistryObject<Feature<NoneFeatureConfiguration>> CASTLE_MAZE =
            FEATURES.register("castle_maze", () -> new CastleMazeFeature(NoneFeatureConfiguration.f_67815_));

    private ModFeatures() {}
}
