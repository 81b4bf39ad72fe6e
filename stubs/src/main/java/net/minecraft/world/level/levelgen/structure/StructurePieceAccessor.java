// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructurePieceAccessor, written for this project.
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    void m_142679_(StructurePiece piece);
}
