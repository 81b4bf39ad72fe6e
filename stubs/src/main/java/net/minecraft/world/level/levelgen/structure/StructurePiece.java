// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructurePiece, written for this project.
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
}
