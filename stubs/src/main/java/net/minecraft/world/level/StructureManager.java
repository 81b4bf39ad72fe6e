// Plain stand-in for net.minecraft.world.level.StructureManager, written for this project.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Looks up the structure starts recorded in a level's chunks. */
public class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    /** The start of the given structure whose box holds the position, or a start with no pieces. */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (LevelChunk chunk : level.loadedChunks()) {
            StructureStart start = chunk.m_213652_(structure);
            if (start != null && start.m_73603_() && start.m_73601_().m_71051_(pos)) return start;
        }
        return new StructureStart(structure, null, List.of());
    }
}
