// Plain stand-in for net.minecraft.world.DifficultyInstance, written for this project.
package net.minecraft.world;

/** The difficulty at a place and time; the mod only hands it on. */
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

}
