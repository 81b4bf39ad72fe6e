// Plain stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType, written for this project.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceType {
}
