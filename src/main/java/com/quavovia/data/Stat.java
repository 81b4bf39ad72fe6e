package com.quavovia.data;

import java.util.Locale;

/**
 * The five character stats a wielder spends the points they earn on. Kept apart
 * from breathing forms: a form is a skill you unlock, a stat is a permanent line
 * in your sheet.
 */
public enum Stat {
    /** Hit harder. */
    STRENGTH,
    /** More max health. */
    VITALITY,
    /** Run faster. */
    AGILITY,
    /** A deeper breath pool. */
    BREATH,
    /** Shorter waits between techniques. */
    FOCUS;

    /** Most points a single stat may hold. */
    public static final int MAX = 30;

    /** Points a stat must reach to buy the next level. */
    public static final int STEP = 5;

    /**
     * Lower-cased in the root locale, so translation keys match under every default locale.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The stat's name — or, for a demon, its demonic counterpart's. */
    public String translationKey(boolean demon) {
        // Demons see Blood and Regen in place of Breath and Focus; the stat itself is the same.
        if (demon && this == BREATH) {
            return "stat.quavovia.blood";
        }
        if (demon && this == FOCUS) {
            return "stat.quavovia.regen";
        }
        return "stat.quavovia." + id();
    }

    /** Translation key describing what the stat does. */
    public String effectKey(boolean demon) {
        return translationKey(demon) + ".effect";
    }
}
