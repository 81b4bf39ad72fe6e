package com.quavovia.data;

import com.quavovia.capability.SlayerData;
import com.quavovia.form.FormDef;
import com.quavovia.form.Forms;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Progression rules for a slayer. Everything here only mutates a
 * {@link SlayerData}; callers decide when to call it.
 */
public final class SlayerLogic {
    /** Marking lasts 15s and has a 3 minute cooldown. */
    public static final int MARK_DURATION = 300;

    /**
     * 3600 ticks at 20 per second is the 3 minutes above.
     */
    public static final int MARK_COOLDOWN = 3600;

    private SlayerLogic() {
    }

    /**
     * Applies a client-picked choice. Accepted only while the record is still
     * {@link Faction#NONE}, and only for the slayer side.
     *
     * @return whether the choice was applied.
     */
    public static boolean applyChoice(SlayerData data, Faction faction,
            @Nullable Family family, @Nullable Breathing breathing) {
        // Once a side is set, no client choice can change it; joining a family later goes through
        // setSlayer.
        if (data.faction() != Faction.NONE) {
            return false;
        }

        if (faction != Faction.SLAYER) {
            return false;
        }
        if (family == null) {
            data.setFaction(Faction.SLAYER);
            data.setBreathing(null);
            data.setBreath(data.maxBreath());
            return true;
        }
        // A breathing the family does not allow, null included, is swapped for the family's
        // primary one.
        Breathing chosen = family.allows(breathing) ? breathing : family.breathing();
        setSlayer(data, family, chosen);
        return true;
    }

    /** Joins a family outright. */
    public static void setSlayer(SlayerData data, Family family, @Nullable Breathing breathing) {
        // Compared against the breathing already held, so re-joining with the same breathing keeps
        // form progress.
        Breathing chosen = family.allows(breathing) ? breathing : family.breathing();
        // Switching the breathing style starts the form list over: indices and use
        // counters belong to one breathing's form list and must not carry across.
        if (data.breathing() != chosen) {
            data.setSelectedForm(0);
            // Clears use counters for slots 0 to 15.
            for (int i = 0; i < 16; i++) {
                data.setFormUses(i, 0);
            }
        }
        data.setFaction(Faction.SLAYER);
        data.setFamily(family);
        data.setBreathing(chosen);
        data.setBreath(data.maxBreath());
    }

    /** Gourd level needed to unlock form {@code idx}: one level per two forms, capped at 5. */
    public static int requiredGourd(int idx) {
        // Example: form 3 needs level 1, form 7 needs 3, and form 10 or above needs 5.
        return Math.min(5, idx / 2);
    }

    /** Prior uses needed to unlock form {@code idx} (form 0 is always open). */
    public static int requiredPrevUses(int idx) {
        // Example: form 1 needs 9 uses of form 0, and form 4 needs 18 uses of form 3.
        return idx <= 0 ? 0 : 6 + 3 * idx;
    }

    /** Whether every form up to and including {@code idx} is unlocked. */
    public static boolean isUnlocked(SlayerData d, int idx) {
        if (idx <= 0) {
            return true;
        }
        // Every earlier step must hold too, so a later form can't unlock while an earlier one is
        // locked.
        for (int i = 1; i <= idx; i++) {
            if (d.gourdLevel() < requiredGourd(i) || d.formUses(i - 1) < requiredPrevUses(i)) {
                return false;
            }
        }
        return true;
    }

    /** Number of forms the player can currently use (the unlocked prefix). */
    public static int unlockedCount(SlayerData d) {
        List<FormDef> forms = Forms.of(d.breathing());
        int n = 0;
        // Stops at the first locked form, so the count is the prefix from 0 and never exceeds the
        // breathing's form list.
        while (n < forms.size() && isUnlocked(d, n)) {
            n++;
        }
        return n;
    }

    /** Advances to the next unlocked form, wrapping around. */
    public static int cycleForm(SlayerData d) {
        int count = unlockedCount(d);
        // With nothing unlocked, 0 is returned and the stored selection is not touched.
        if (count == 0) {
            return 0;
        }
        // The modulo also pulls back a selection past the unlocked count: selected 4 with 3
        // unlocked goes to 2.
        int next = (d.selectedForm() + 1) % count;
        d.setSelectedForm(next);
        return next;
    }

    // ---- gourd training ----------------------------------------------------

    /** Ticks of progress needed to leave gourd level {@code level} for the next. */
    public static int gourdTicksRequired(int level) {
        // Level 0 needs 400 ticks (20 s), level 4 needs 2000 (100 s).
        return (20 + 20 * level) * 20;
    }

    /** @return true when the gourd level rose this call. */
    public static boolean addGourdProgress(SlayerData d, int ticks) {
        // Level 5 is the cap; further progress is ignored, not banked.
        if (d.gourdLevel() >= 5) {
            return false;
        }
        d.setGourdProgress(d.gourdProgress() + ticks);
        if (d.gourdProgress() >= gourdTicksRequired(d.gourdLevel())) {
            // Any overshoot beyond the threshold is dropped, so one call raises at most one level.
            d.setGourdProgress(0);
            d.setGourdLevel(d.gourdLevel() + 1);
            d.setBreath(d.maxBreath()); // a level-up refills breath
            return true;
        }
        return false;
    }

    // ---- rank --------------------------------------------------------------

    /**
     * Records a kill and any Upper Moon victory.
     *
     * <p>The points only change the <em>eligible</em> rank; this returns the newly
     * eligible rank so the caller can announce it.
     *
     * @return the eligible rank when it just rose, otherwise null.
     */
    @Nullable
    public static SlayerRank addKill(SlayerData d, int points, boolean upperMoon) {
        SlayerRank before = d.eligibleRank();
        d.earnKillPoints(points);
        if (upperMoon) {
            d.earnUpperMoon();
        }
        SlayerRank after = d.eligibleRank();
        // Compared by ordinal, so the enum order of SlayerRank is the rank order.
        return after.ordinal() > before.ordinal() ? after : null;
    }

    // ---- rank effects ------------------------------------------------------

    /** Incoming-damage reduction granted by rank (0..1). */
    public static float damageReduction(SlayerRank rank) {
        // Two percent per rank step, up to 0.18 at Kinoe; Hashira jumps to 0.25 rather than 0.20.
        return rank == SlayerRank.HASHIRA ? 0.25f : rank.ordinal() * 0.02f;
    }

    /** Extra max health granted by high rank. */
    public static double bonusHealth(SlayerRank rank) {
        if (rank == SlayerRank.HASHIRA) {
            return 6;
        }
        // Ordinal thresholds rely on the declared order of SlayerRank.
        if (rank.ordinal() >= SlayerRank.KINOE.ordinal()) {
            return 4;
        }
        if (rank.ordinal() >= SlayerRank.TSUCHINOTO.ordinal()) {
            return 2;
        }
        return 0;
    }

    /** Highest nichirin sword grade a wielder of this rank may use (0..4). */
    public static int maxSwordGrade(SlayerRank rank) {
        if (rank == SlayerRank.HASHIRA) {
            return 4;
        }
        if (rank.ordinal() >= SlayerRank.KINOE.ordinal()) {
            return 3;
        }
        if (rank.ordinal() >= SlayerRank.TSUCHINOE.ordinal()) {
            return 2;
        }
        if (rank.ordinal() >= SlayerRank.KANOE.ordinal()) {
            return 1;
        }
        return 0;
    }

    // ---- deferred sun breathing -------------------------------------------

    /**
     * If a Kamado slayer reached Kanoe rank or above <em>and</em> learned the
     * Constant Concentration technique, they break through to 日の呼吸 (Sun Breathing).
     *
     * @return true on the awakening tick.
     */
    public static boolean checkSunAwakening(SlayerData d) {
        // Already-Sun slayers return false, so the awakening fires once.
        if (d.family() != Family.KAMADO || d.breathing() == Breathing.SUN) {
            return false;
        }
        // Uses the current rank, not the eligible rank that kill points raise.
        if (d.rank().ordinal() >= SlayerRank.KANOE.ordinal() && d.hasConstantConcentration()) {
            d.setBreathing(Breathing.SUN);
            d.setSelectedForm(0);
            // Forms restart as in setSlayer: indices and use counters of the old breathing do not
            // carry over.
            for (int i = 0; i < 16; i++) {
                d.setFormUses(i, 0);
            }
            d.setBreath(d.maxBreath());
            return true;
        }
        return false;
    }

    // ---- Hashira Mark ------------------------------------------------------

    public enum MarkResult {
        OK,
        NOT_HASHIRA,
        ACTIVE,
        COOLDOWN
    }

    /** Validates a Mark activation at {@code now} (game time). */
    public static MarkResult canActivateMark(SlayerData d, long now) {
        if (d.rank() != SlayerRank.HASHIRA) {
            return MarkResult.NOT_HASHIRA;
        }
        // ACTIVE is checked first, so during a running mark the caller hears ACTIVE even if a
        // cooldown end is also in the future.
        if (now < d.markActiveUntil()) {
            return MarkResult.ACTIVE;
        }
        if (now < d.markCooldownUntil()) {
            return MarkResult.COOLDOWN;
        }
        return MarkResult.OK;
    }
}
