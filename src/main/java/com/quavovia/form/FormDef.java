package com.quavovia.form;

import com.quavovia.data.Breathing;

/**
 * One breathing form. Pure data.
 *
 * @param cost      resource cost of the form.
 * @param cooldown  cooldown in ticks (already scaled by the builders).
 * @param kind      kind of the form.
 * @param a         primary size parameter (reach or radius).
 * @param b         secondary size parameter (e.g. line width or arc angle).
 * @param mult      damage multiplier.
 * @param hits      number of hits.
 * @param interval  ticks between hits.
 */
public record FormDef(Breathing breathing,
                      int number,
                      float cost,
                      int cooldown,
                      FormKind kind,
                      double a,
                      double b,
                      double mult,
                      int hits,
                      int interval) {

    public static final int FINAL = 99;

    /* Factor applied to authored cooldowns; the result is floored at 8 ticks. */
    public static final double COOLDOWN_SCALE = 0.45;

    /** Display slot: numbers of 100 and above are shown divided by 100. */
    public int displayNumber() {
        // Integer division, e.g. 200 shows as 2 and 150 as 1. The final form, 99, shows as 99.
        return number >= 100 ? number / 100 : number;
    }

    public boolean isFinal() {
        return number == FINAL;
    }

    /**
     * Raw 30 gives 13.5, which rounds to 14. Raw 10 gives 4.5, which rounds to 5 and is raised to
     * 8. Any negative input also gives 8.
     */
    static int scaled(int rawCooldownTicks) {
        return Math.max(8, (int) Math.round(rawCooldownTicks * COOLDOWN_SCALE));
    }

    /** Lang key: {@code form.quavovia.<breathing id>.<number>}. */
    public String translationKey() {
        // Uses the raw number, not displayNumber, so each slot gets its own key.
        return "form.quavovia." + breathing.id() + "." + number;
    }

    static FormDef of(Breathing br, int number, float cost, int cooldown, FormKind kind,
                      double a, double b, double mult) {
        // A single hit with interval 0, so the hit runs in the cast tick.
        return new FormDef(br, number, cost, scaled(cooldown), kind, a, b, mult, 1, 0);
    }

    static FormDef repeat(Breathing br, int number, float cost, int cooldown, FormKind kind,
                          double a, double b, double mult, int hits, int interval) {
        return new FormDef(br, number, cost, scaled(cooldown), kind, a, b, mult, hits, interval);
    }
}
