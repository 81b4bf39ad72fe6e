// Plain stand-in for net.minecraft.world.level.levelgen.structure.placement.StructurePlacement, written for this project.
package net.minecraft.world.level.levelgen.structure.placement;

/** How a structure set spreads its starts over the chunks. */
public abstract class StructurePlacement {
}
