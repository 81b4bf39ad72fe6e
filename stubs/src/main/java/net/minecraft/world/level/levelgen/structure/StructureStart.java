// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructureStart, written for this project.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** A structure generated at a chunk, with the pieces it is built from. */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
    }

    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    /** The box around all pieces. */
    public BoundingBox m_73601_() {
        // Recomputed on each call, with no cache and no structure adjustment as in the game; with
        // no pieces, get(0) throws IndexOutOfBoundsException, not the game's
        // IllegalStateException.
        BoundingBox first = pieces.get(0).m_73547_();
        int minX = first.minX(), minY = first.minY(), minZ = first.minZ();
        int maxX = first.maxX(), maxY = first.maxY(), maxZ = first.maxZ();
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.m_73547_();
            minX = Math.min(minX, b.minX());
            minY = Math.min(minY, b.minY());
            minZ = Math.min(minZ, b.minZ());
            maxX = Math.max(maxX, b.maxX());
            maxY = Math.max(maxY, b.maxY());
            maxZ = Math.max(maxZ, b.maxZ());
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
