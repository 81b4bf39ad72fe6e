/*
 * Holds immutable skill parameters. Both factories scale the given cooldown by 0.45 with a floor
 * of 8, and of builds a single-hit skill with a zero interval.
 */
package com.quavovia.demon;

public record DemonSkill(
        int number,
        float cost,
        int cooldown,
        Kind kind,
        double a,
        double b,
        double mult,
        int hits,
        int interval
) {

    public enum Kind {
        LINE,
        CONE,
        BURST,
        AREA,
        DASH,
        BUFF
    }

    /**
     * A cooldown of 40 becomes 18, while 10 rounds to 5 and is raised to 8.
     */
    static int scaled(int cooldown) {
        return Math.max(8, (int) Math.round(cooldown * 0.45));
    }

    static DemonSkill of(int number, float cost, int cooldown, Kind kind,
                         double a, double b, double mult) {
        return new DemonSkill(number, cost, scaled(cooldown), kind, a, b, mult, 1, 0);
    }

    static DemonSkill multi(int number, float cost, int cooldown, Kind kind,
                            double a, double b, double mult, int hits, int interval) {
        return new DemonSkill(number, cost, scaled(cooldown), kind, a, b, mult, hits, interval);
    }
}
