// Plain stand-in for net.minecraft.world.level.chunk.ChunkAccess, written for this project.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A 16 x 16 column of blocks, stored in 16-high sections, with the structure starts placed in it. */
public class ChunkAccess implements BlockGetter {
    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final BlockState[][] sections;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.sections = new BlockState[(height + 15) >> 4][];
    }

    public ChunkPos m_7697_() { return pos; }

    public int getMinBuildHeight() { return minY; }

    public int getMaxBuildHeight() { return minY + height; }

    public BlockState m_8055_(BlockPos p) { return getBlockState(p.m_123341_(), p.m_123342_(), p.m_123343_()); }

    public BlockState getBlockState(int x, int y, int z) {
        if (y < minY || y >= minY + height) return Blocks.f_50016_.m_49966_();
        BlockState[] s = sections[(y - minY) >> 4];
        BlockState state = s == null ? null : s[index(x, y, z)];
        return state == null ? Blocks.f_50016_.m_49966_() : state;
    }

    /** Sets the state in this chunk; returns the state it replaced (null if the position lies outside). */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int y = p.m_123342_();
        if (y < minY || y >= minY + height) return null;
        int si = (y - minY) >> 4;
        if (sections[si] == null) {
            // Minecraft's LevelChunk returns null here, and also when the new state equals the old
            // one; this stub returns air or the old state.
            if (state.m_60795_()) return state;
            sections[si] = new BlockState[4096];
        }
        int i = index(p.m_123341_(), y, p.m_123343_());
        BlockState old = sections[si][i];
        sections[si][i] = state;
        return old == null ? Blocks.f_50016_.m_49966_() : old;
    }

    private int index(int x, int y, int z) { return ((y - minY) & 15) << 8 | (z & 15) << 4 | (x & 15); }

    /** The y of the highest block of the given kind in the column at local (x, z), or minY - 1. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        for (int y = minY + height - 1; y >= minY; y--) {
            BlockState[] s = sections[(y - minY) >> 4];
            if (s == null) { y = ((y - minY) & ~15) + minY; continue; }
            BlockState state = s[index(x, y, z)];
            if (state != null && counts(type, state)) return y;
        }
        return minY - 1;
    }

    public int getHeight(Heightmap.Types type, int x, int z) { return m_5885_(type, x, z); }

    static boolean counts(Heightmap.Types type, BlockState s) {
        if (s.m_60795_()) return false;
        boolean blocksMotion = s.isSolid() || !s.m_60819_().m_76178_();
        return switch (type.name()) {
            case "MOTION_BLOCKING" -> blocksMotion;
            case "MOTION_BLOCKING_NO_LEAVES" -> blocksMotion && !(s.m_60734_() instanceof LeavesBlock);
            case "OCEAN_FLOOR", "OCEAN_FLOOR_WG" -> s.isSolid();
            default -> true;
        };
    }

    public StructureStart m_213652_(Structure structure) { return starts.get(structure); }

    public void setStartForStructure(Structure structure, StructureStart start) { starts.put(structure, start); }

    public Map<Structure, StructureStart> getAllStarts() { return starts; }
}
