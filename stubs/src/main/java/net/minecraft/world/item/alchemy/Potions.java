// Plain stand-in for net.minecraft.world.item.alchemy.Potions, written for this project.
package net.minecraft.world.item.alchemy;

import java.util.List;

public class Potions {
    /** empty: what a bottle without potion data holds */
    public static final Potion f_43598_ = new Potion("empty");
    /** awkward */
    public static final Potion f_43602_ = new Potion("awkward");

    /** The game's own potions, whose ids are minecraft:<name>. */
    static final List<Potion> VANILLA = List.of(f_43598_, f_43602_);
}
