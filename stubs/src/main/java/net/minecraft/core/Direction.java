// Plain stand-in for net.minecraft.core.Direction, written for this project.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.RandomSource;

/**
 * Keeps only steps, axis and random horizontal faces; the game's enum has far more, and its Plane
 * also has VERTICAL.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }

    public Axis m_122434_() {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    public static enum Axis {
        X, Y, Z;
    }

    public static enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        private static final List<Direction> FACES = List.of(NORTH, EAST, SOUTH, WEST);

        public Direction m_235690_(RandomSource random) {
            return FACES.get(random.m_188503_(FACES.size()));
        }

        @Override
        public Iterator<Direction> iterator() {
            return FACES.iterator();
        }
    }
}
