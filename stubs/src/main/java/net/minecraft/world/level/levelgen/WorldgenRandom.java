// Plain stand-in for net.minecraft.world.level.levelgen.WorldgenRandom, written for this project.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final Random random;

    public WorldgenRandom(long seed) {
        // Wraps java.util.Random, whereas Minecraft's version wraps a given RandomSource and adds
        // seed-setting methods.
        this.random = new Random(seed);
    }

    @Override
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public long m_188505_() {
        return random.nextLong();
    }

    @Override
    public double m_188500_() {
        return random.nextDouble();
    }

    @Override
    public float m_188501_() {
        return random.nextFloat();
    }

    @Override
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    @Override
    public double m_188583_() {
        return random.nextGaussian();
    }
}
