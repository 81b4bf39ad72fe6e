// Plain stand-in for net.minecraft.world.phys.shapes.VoxelShape, written for this project.
package net.minecraft.world.phys.shapes;

/** A block's collision shape: here either the full cube or nothing. */
public class VoxelShape {
    public static final VoxelShape BLOCK = new VoxelShape(false);
    public static final VoxelShape EMPTY = new VoxelShape(true);

    private final boolean empty;

    public VoxelShape(boolean empty) { this.empty = empty; }

    public boolean m_83281_() { return empty; }
}
