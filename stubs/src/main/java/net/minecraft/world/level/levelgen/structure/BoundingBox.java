// Plain stand-in for net.minecraft.world.level.levelgen.structure.BoundingBox, written for this project.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

public class BoundingBox {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    /**
     * Inverted bounds are swapped silently here; Minecraft logs an error before swapping them.
     */
    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public static BoundingBox m_162375_(BlockPos a, BlockPos b) {
        return new BoundingBox(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    public boolean m_71051_(BlockPos pos) {
        return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
    }

    public int minX() { return minX; }
    public int minY() { return minY; }
    public int minZ() { return minZ; }
    public int maxX() { return maxX; }
    public int maxY() { return maxY; }
    public int maxZ() { return maxZ; }
}
