// Plain stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType, written for this project.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/** Rebuilds a saved piece of this type from its tag. */
@FunctionalInterface
public interface StructurePieceType {
    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);
}
