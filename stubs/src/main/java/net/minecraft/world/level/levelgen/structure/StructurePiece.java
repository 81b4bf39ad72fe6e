// Plain stand-in for net.minecraft.world.level.levelgen.structure.StructurePiece, written for this project.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected final int genDepth;
    protected BoundingBox boundingBox;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    /** A saved piece: its depth under "GD" and its box under "BB" (min x, y, z, max x, y, z). */
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), box(tag.m_128465_("BB")));
    }

    private static BoundingBox box(int[] b) {
        return b.length == 6 ? new BoundingBox(b[0], b[1], b[2], b[3], b[4], b[5]) : null;
    }

    /** The saved form of the piece: "GD", "BB" and the piece's own fields. */

    /** Writes the piece's own fields when it is saved. */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** Builds the part of the piece that falls inside {@code box} (one chunk) into the level. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox m_73547_() {
        return boundingBox;
    }
}
