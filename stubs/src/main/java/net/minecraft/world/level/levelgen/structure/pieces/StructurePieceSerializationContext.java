// Plain stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext, written for this project.
package net.minecraft.world.level.levelgen.structure.pieces;

/** What saving and loading a piece may look up; the pieces here need nothing from it. */
public class StructurePieceSerializationContext {
}
