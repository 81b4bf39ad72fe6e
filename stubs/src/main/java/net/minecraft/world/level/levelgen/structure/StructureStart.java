// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureStart, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
}
