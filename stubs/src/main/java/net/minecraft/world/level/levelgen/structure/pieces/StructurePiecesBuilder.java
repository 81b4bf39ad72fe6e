// Plain stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder, written for this project.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePieceAccessor;

/** Collects the pieces a structure's generation stub adds. */
public class StructurePiecesBuilder implements StructurePieceAccessor {
    private final List<StructurePiece> pieces = new ArrayList<>();

    @Override
    public void m_142679_(StructurePiece piece) {
        pieces.add(piece);
    }

    public List<StructurePiece> build() {
        return List.copyOf(pieces);
    }
}
