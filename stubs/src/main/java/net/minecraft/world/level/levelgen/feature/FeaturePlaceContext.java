// Plain stand-in for net.minecraft.world.level.levelgen.feature.FeaturePlaceContext, written for this project.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<T> {
}
