// Plain stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext, written for this project.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
