// Plain stand-in for net.minecraft.util.valueproviders.UniformInt, written for this project.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** An int drawn evenly from min to max, both included. */
public class UniformInt {
    private final int min;
    private final int max;

    private UniformInt(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static UniformInt m_146622_(int min, int max) {
        if (min > max) throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        return new UniformInt(min, max);
    }

}
