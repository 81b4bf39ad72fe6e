package com.quavovia.data;

import java.util.Locale;

/**
 * Slayer mastery ranks. {@code points} are accumulated from kills:
 * a normal demon kill = 1, a lower moon = 15, an upper moon = 60.
 */
public enum SlayerRank {
    /**
     * Thresholds must rise in declaration order: of() keeps the last rank that fits.
     */
    MIZUNOTO(0),
    MIZUNOE(10),
    KANOTO(25),
    KANOE(45),
    TSUCHINOTO(70),
    TSUCHINOE(100),
    HINOTO(140),
    HINOE(185),
    KINOTO(240),
    KINOE(300),
    /**
     * Shares Kinoe's threshold; of() skips it in the loop and grants it only with an Upper Moon
     * kill.
     */
    HASHIRA(300);

    private final int points;

    SlayerRank(int points) {
        this.points = points;
    }

    public int points() {
        return points;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "rank.quavovia." + id();
    }

    /**
     * The rank a point total qualifies for. Hashira is not reachable from points
     * alone: it additionally requires slaying an Upper Moon, which is why it shares
     * the highest point threshold.
     */
    public static SlayerRank of(int killPoints, boolean upperMoonSlain) {
        SlayerRank best = MIZUNOTO;
        for (var r : values()) {
            // Example: 150 points gives Hinoto; 300 or more gives Kinoe, or Hashira with an Upper
            // Moon slain.
            if (r != HASHIRA && killPoints >= r.points) {
                best = r;
            }
        }
        if (best == KINOE && upperMoonSlain) {
            return HASHIRA;
        }
        return best;
    }

    public static SlayerRank byIndex(int i) {
        var v = values();
        // Out-of-range indices clamp to the ends: -1 gives Mizunoto, 99 gives Hashira.
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }
}
