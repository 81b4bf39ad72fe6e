// Plain stand-in for net.minecraft.world.level.levelgen.placement.PlacedFeature, written for this project.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
