// Plain stand-in for net.minecraft.world.level.levelgen.RandomState, written for this project.
package net.minecraft.world.level.levelgen;

/** The noise state of a world's generator; terrain here is flat, so it only carries the seed. */
public class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }
}
