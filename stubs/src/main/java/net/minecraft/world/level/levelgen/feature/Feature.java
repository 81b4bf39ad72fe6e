// Plain stand-in for net.minecraft.world.level.levelgen.feature.Feature, written for this project.
package net.minecraft.world.level.levelgen.feature;

public class Feature<T> {
}
