// Plain stand-in for net.minecraft.world.item.alchemy.Potion, written for this project.
package net.minecraft.world.item.alchemy;

import net.minecraft.world.effect.MobEffectInstance;

public class Potion {
    private final String name;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
    }

    /** The name the potion was made with (the base of its translation key). */
    public String name() {
        return name;
    }
}
