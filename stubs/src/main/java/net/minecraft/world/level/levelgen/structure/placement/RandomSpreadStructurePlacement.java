// Plain stand-in for net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement, written for this project.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.WorldgenRandom;

/** One candidate start per square cell of {@code spacing} chunks, at a seeded spot that keeps {@code separation} apart. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    /** The candidate start chunk of the cell holding chunk (x, z). */
    public ChunkPos m_227008_(long seed, int x, int z) {
        int cellX = Math.floorDiv(x, spacing);
        int cellZ = Math.floorDiv(z, spacing);
        WorldgenRandom random = new WorldgenRandom(seed ^ (cellX * 341873128712L) ^ (cellZ * 132897987541L) ^ salt);
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.m_188503_(range), cellZ * spacing + random.m_188503_(range));
    }
}
