// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureType, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class StructureType<T> {
}
