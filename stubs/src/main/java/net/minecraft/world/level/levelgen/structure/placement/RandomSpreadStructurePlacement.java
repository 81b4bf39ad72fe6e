// Plain stand-in for net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement, written for this project.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement {
}
