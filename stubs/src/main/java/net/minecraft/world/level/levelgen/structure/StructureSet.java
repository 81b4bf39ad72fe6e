// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureSet, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
