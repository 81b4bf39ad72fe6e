// Plain stand-in for net.minecraft.world.level.chunk.ChunkStatus, written for this project.
package net.minecraft.world.level.chunk;

/** How far a chunk is generated; every chunk here is complete once it exists. */
public class ChunkStatus {
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    public ChunkStatus(String name) { this.name = name; }

    public String toString() { return name; }
}
