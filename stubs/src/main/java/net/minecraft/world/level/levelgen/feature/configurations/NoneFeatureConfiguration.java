// Plain stand-in for net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration, written for this project.
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration {
}
