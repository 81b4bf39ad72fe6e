/*
 * Lists demon ranks in order of ascending kill-point thresholds. of picks the highest rank whose
 * threshold is reached, and the ordinal doubles as the tier used for damage, health and damage
 * reduction, so reordering the constants changes those values.
 */
package com.quavovia.demon;

import java.util.Locale;

public enum DemonRank {
    DEMON(0),
    LOWER_6(80), LOWER_5(120), LOWER_4(170), LOWER_3(230), LOWER_2(300), LOWER_1(380),
    UPPER_6(500), UPPER_5(650), UPPER_4(820), UPPER_3(1000), UPPER_2(1200), UPPER_1(1450);

    private final int points;

    DemonRank(int points) {
        this.points = points;
    }

    public int points() {
        return points;
    }

    public int tier() { return ordinal(); }
    public boolean isLowerMoon() { return ordinal() >= LOWER_6.ordinal() && ordinal() <= LOWER_1.ordinal(); }
    public boolean isUpperMoon() { return ordinal() >= UPPER_6.ordinal(); }
    public boolean isKizuki() { return ordinal() >= LOWER_6.ordinal(); }

    /**
     * Counts down from 6: LOWER_6 and UPPER_6 give 6, LOWER_1 and UPPER_1 give 1, and DEMON gives
     * 0.
     */
    public int moonNumber() {
        if (isLowerMoon()) return 6 - (ordinal() - LOWER_6.ordinal());
        if (isUpperMoon()) return 6 - (ordinal() - UPPER_6.ordinal());
        return 0;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static DemonRank of(int points) {
        DemonRank best = DEMON;
        for (DemonRank r : values()) {
            if (points >= r.points) best = r;
        }
        return best;
    }

    /**
     * Returns null for an unknown id.
     */
    public static DemonRank byId(String id) {
        for (DemonRank r : values()) {
            if (r.id().equals(id)) return r;
        }
        return null;
    }
}
