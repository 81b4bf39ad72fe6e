// Plain stand-in for net.minecraft.world.level.dimension.DimensionType, written for this project.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** A dimension's kind: fixed time of day (if any), sky light, ceiling, and vertical extent. */
public record DimensionType(OptionalLong f_63854_, boolean f_223549_, boolean hasCeiling, int minY, int height) {
    /** The overworld's kind: a day cycle, sky light, y -64 to 319. */
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, -64, 384);

    public boolean hasSkyLight() { return f_223549_; }

    public boolean hasFixedTime() { return f_63854_.isPresent(); }

    /** The fraction of the day for a day time (a fixed time replaces it), 0 at noon. */
    public float timeOfDay(long dayTime) {
        double f = (f_63854_.orElse(dayTime) % 24000L) / 24000.0 - 0.25;
        if (f < 0) f += 1;
        // The sun lingers near the horizon: the fraction is eased a third of the way toward a cosine curve.
        double eased = 1.0 - (Math.cos(f * Math.PI) + 1.0) / 2.0;
        return (float) (f + (eased - f) / 3.0);
    }
}
