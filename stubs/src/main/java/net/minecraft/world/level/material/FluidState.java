// Plain stand-in for net.minecraft.world.level.material.FluidState, written for this project.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or a source block of a liquid. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState SOURCE = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    public boolean m_76178_() { return empty; }
}
