/*
 * Defines each blood demon art as a constant holding a colour int and a fixed, ordered list of
 * DemonSkill entries built with DemonSkill.of or DemonSkill.multi. Skills are reached by 0-based
 * list position through skill. The lowercased constant name from id ties the art to its
 * translation keys and to lookup by byId. DakiArts reads the OBI list and chooses what to run by
 * each skill's number.
 */
package com.quavovia.demon;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Blood demon arts, each with its display colour and its list of skills.
 */
public enum BloodArt {
    /**
     * The first argument to DemonSkill.of is the skill number that skillKey appends. Every list
     * here numbers its skills 1 to n in order, so skill(i) holds number i + 1; for example,
     * EXPLODING_BLOOD skill(3) is number 4.
     */
    EXPLODING_BLOOD(0xFFE0402A, List.of(
            DemonSkill.of(1, 15f, 40, DemonSkill.Kind.DASH, 6.0, 1.5, 1.4),
            DemonSkill.of(2, 25f, 80, DemonSkill.Kind.BURST, 4.5, 0, 1.6),
            DemonSkill.of(3, 40f, 600, DemonSkill.Kind.BUFF, 0, 0, 0),
            DemonSkill.of(4, 50f, 300, DemonSkill.Kind.BURST, 7.0, 0, 2.2))),
    THREAD(0xFFE0182A, List.of(
            DemonSkill.of(1, 15f, 60, DemonSkill.Kind.AREA, 12, 2.8, 1.3),
            DemonSkill.of(2, 30f, 160, DemonSkill.Kind.AREA, 12, 4.5, 0.7),
            DemonSkill.of(3, 25f, 120, DemonSkill.Kind.LINE, 14, 1.8, 1.4))),
    /**
     * Every BUFF entry in these lists passes 0 for its last three arguments, and every BURST entry
     * passes 0 as its sixth.
     */
    SHADOW(0xFF3C3A50, List.of(
            DemonSkill.of(1, 40f, 1333, DemonSkill.Kind.AREA, 6.0, 3.0, 0.6),
            DemonSkill.of(2, 50f, 2000, DemonSkill.Kind.BUFF, 0, 0, 0))),
    BLOOD_SICKLE(0xFFB01030, List.of(
            DemonSkill.of(1, 15f, 133, DemonSkill.Kind.LINE, 14, 1.4, 1.3),
            DemonSkill.of(2, 30f, 356, DemonSkill.Kind.BURST, 8.0, 0, 1.0),
            DemonSkill.of(3, 60f, 1333, DemonSkill.Kind.BURST, 8.5, 0, 0.45))),
    /**
     * DakiArts.perform maps numbers 1, 2 and 3 to its three arts and returns false for any other
     * number. Eightfold reads s.a() = 11 as ray length and s.b() = 75 as half-spread in degrees,
     * so its eight yaw offsets run from -75 to 75 in steps of 150/7, about 21.4. Obi Prison reads
     * s.a() = 12 as aim distance and s.b() = 3.0 as ring radius. Thousand Obi reads s.a() = 8.0 as
     * its search radius, so its random strikes land between 2 and 8 out.
     */
    OBI(0xFFE8A0C0, List.of(                    // the Daki arts
            DemonSkill.of(1, 20f, 222, DemonSkill.Kind.CONE, 11, 75, 1.2),    // Eightfold
            DemonSkill.of(2, 25f, 356, DemonSkill.Kind.AREA, 12, 3.0, 0.8),    // Obi Prison
            DemonSkill.of(3, 45f, 667, DemonSkill.Kind.BURST, 8.0, 0, 0.6))),  // Thousand Obi
    BLACK_THUNDER(0xFF5A1A40, List.of(
            DemonSkill.of(1, 20f, 133, DemonSkill.Kind.BURST, 4.0, 0, 0.55),
            DemonSkill.of(2, 20f, 156, DemonSkill.Kind.BURST, 4.5, 0, 0.5),
            DemonSkill.of(3, 20f, 133, DemonSkill.Kind.LINE, 10, 2.6, 1.9),
            DemonSkill.of(4, 25f, 178, DemonSkill.Kind.CONE, 5, 70, 1.9),
            DemonSkill.of(5, 35f, 267, DemonSkill.Kind.BURST, 7.0, 0, 0.8))),
    POT(0xFF4FA8E0, List.of(
            DemonSkill.of(1, 20f, 200, DemonSkill.Kind.LINE, 14, 1.5, 0.9),
            DemonSkill.of(2, 25f, 356, DemonSkill.Kind.AREA, 12, 1.4, 0.8),
            DemonSkill.of(3, 35f, 489, DemonSkill.Kind.AREA, 12, 4.0, 1.0),
            DemonSkill.of(4, 50f, 2667, DemonSkill.Kind.BUFF, 0, 0, 0),
            DemonSkill.of(5, 30f, 400, DemonSkill.Kind.AREA, 16, 3.5, 0.7),
            DemonSkill.of(6, 40f, 444, DemonSkill.Kind.DASH, 5, 1.6, 0.9))),
    EMOTION(0xFFE8C060, List.of(
            DemonSkill.of(1, 15f, 133, DemonSkill.Kind.LINE, 12, 1.4, 0.9),
            DemonSkill.of(2, 20f, 200, DemonSkill.Kind.AREA, 12, 4.0, 1.2),
            DemonSkill.of(3, 20f, 178, DemonSkill.Kind.LINE, 14, 2.2, 1.0),
            DemonSkill.of(4, 20f, 178, DemonSkill.Kind.LINE, 16, 1.3, 1.6),
            DemonSkill.of(5, 35f, 400, DemonSkill.Kind.CONE, 14, 25, 1.6),
            DemonSkill.of(6, 45f, 667, DemonSkill.Kind.AREA, 12, 5.0, 0.8),
            DemonSkill.of(7, 45f, 556, DemonSkill.Kind.LINE, 18, 3.0, 0.7))),
    ICE(0xFF9FE3FF, List.of(
            DemonSkill.of(1, 15f, 133, DemonSkill.Kind.CONE, 10, 50, 1.0),
            DemonSkill.of(2, 20f, 222, DemonSkill.Kind.BURST, 5.0, 0, 0.6),
            DemonSkill.of(3, 25f, 400, DemonSkill.Kind.AREA, 10, 5.0, 0.35),
            DemonSkill.of(4, 25f, 356, DemonSkill.Kind.AREA, 12, 3.0, 1.0),
            DemonSkill.of(5, 35f, 533, DemonSkill.Kind.CONE, 11, 40, 0.8),
            DemonSkill.of(6, 30f, 400, DemonSkill.Kind.AREA, 14, 5.0, 0.6),
            DemonSkill.of(7, 20f, 222, DemonSkill.Kind.CONE, 9, 80, 1.3),
            DemonSkill.of(8, 45f, 1778, DemonSkill.Kind.AREA, 4.0, 2.5, 0.4),
            DemonSkill.of(9, 60f, 1333, DemonSkill.Kind.AREA, 14, 9.0, 0.9))),
    DESTRUCTIVE(0xFF7FE0FF, List.of(
            DemonSkill.of(1, 15f, 444, DemonSkill.Kind.BUFF, 0, 0, 0),
            DemonSkill.of(2, 15f, 133, DemonSkill.Kind.LINE, 20, 2.4, 1.1),
            DemonSkill.of(3, 20f, 200, DemonSkill.Kind.CONE, 9, 55, 0.45),
            DemonSkill.of(4, 30f, 356, DemonSkill.Kind.LINE, 18, 2.8, 2.6),
            DemonSkill.of(5, 30f, 356, DemonSkill.Kind.BURST, 7.0, 0, 1.0),
            DemonSkill.of(6, 30f, 400, DemonSkill.Kind.AREA, 14, 6.5, 2.0),
            DemonSkill.of(7, 25f, 267, DemonSkill.Kind.CONE, 6.5, 55, 1.8),
            DemonSkill.of(8, 30f, 356, DemonSkill.Kind.CONE, 9, 60, 1.7),
            DemonSkill.of(9, 35f, 444, DemonSkill.Kind.BURST, 5.0, 0, 0.6),
            DemonSkill.of(10, 60f, 1333, DemonSkill.Kind.BURST, 11, 0, 0.55))),
    MOON(0xFF8E5CC4, List.of(
            DemonSkill.of(1, 15f, 40, DemonSkill.Kind.CONE, 5.5, 70, 1.8),
            DemonSkill.of(2, 18f, 50, DemonSkill.Kind.CONE, 5, 70, 0.7),
            DemonSkill.of(3, 20f, 60, DemonSkill.Kind.CONE, 6.5, 95, 1.2),
            DemonSkill.of(4, 25f, 80, DemonSkill.Kind.BURST, 5.0, 0, 0.7),
            DemonSkill.of(5, 30f, 100, DemonSkill.Kind.CONE, 9, 50, 0.5),
            DemonSkill.of(6, 30f, 100, DemonSkill.Kind.LINE, 10, 1.0, 2.2),
            DemonSkill.of(7, 35f, 120, DemonSkill.Kind.CONE, 12, 70, 2.3),
            DemonSkill.of(8, 35f, 120, DemonSkill.Kind.CONE, 10, 45, 0.8),
            DemonSkill.of(9, 40f, 160, DemonSkill.Kind.LINE, 12, 2.2, 2.4),
            DemonSkill.of(10, 55f, 260, DemonSkill.Kind.BURST, 10.0, 0, 0.7),
            DemonSkill.of(11, 60f, 280, DemonSkill.Kind.BURST, 9.0, 0, 1.1),
            DemonSkill.of(12, 70f, 2000, DemonSkill.Kind.BURST, 11.0, 0, 0.4))),
    BIWA(0xFFC8A060, List.of(
            DemonSkill.of(1, 30f, 1333, DemonSkill.Kind.AREA, 8.0, 8.0, 0.4),
            DemonSkill.of(2, 15f, 178, DemonSkill.Kind.AREA, 14, 2.4, 1.4),
            DemonSkill.of(3, 20f, 267, DemonSkill.Kind.LINE, 9, 3.5, 1.0),
            DemonSkill.of(4, 15f, 222, DemonSkill.Kind.DASH, 10, 3.0, 0.5))),
    /**
     * DRUM and SLASHER are the only arts that use DemonSkill.multi, which takes two more int
     * arguments after the six that of takes.
     */
    DRUM(0xFFC08040, List.of(
            DemonSkill.of(1, 15f, 50, DemonSkill.Kind.BURST, 5.0, 0, 0.8),
            DemonSkill.of(2, 20f, 60, DemonSkill.Kind.CONE, 9, 20, 1.5),
            DemonSkill.multi(3, 35f, 160, DemonSkill.Kind.AREA, 12, 3.0, 0.7, 4, 5),
            DemonSkill.multi(4, 50f, 300, DemonSkill.Kind.AREA, 14, 4.0, 0.7, 6, 4))),
    SLEEP(0xFF9060D0, List.of(
            DemonSkill.of(1, 25f, 889, DemonSkill.Kind.CONE, 10, 35, 0.3),
            DemonSkill.of(2, 40f, 1556, DemonSkill.Kind.AREA, 12, 6.0, 0.4))),
    SLASHER(0xFFE0E8FF, List.of(
            DemonSkill.of(1, 15f, 60, DemonSkill.Kind.DASH, 7.0, 1.6, 1.2),
            DemonSkill.multi(2, 20f, 120, DemonSkill.Kind.CONE, 8.0, 40, 0.8, 3, 5),
            DemonSkill.of(3, 25f, 160, DemonSkill.Kind.LINE, 14, 1.3, 1.5),
            DemonSkill.of(4, 35f, 300, DemonSkill.Kind.BURST, 4.5, 0, 1.6)));

    /**
     * Packed colour int; every constant here sets the top byte of its literal to 0xFF.
     */
    private final int color;
    /**
     * This is the List.of list passed to the constructor, which cannot be modified, so callers of
     * skills() cannot add, remove or replace an art's skills.
     */
    private final List<DemonSkill> skills;

    /**
     * Runs once per constant when the enum initialises, storing both arguments as given.
     */
    BloodArt(int color, List<DemonSkill> skills) {
        this.color = color;
        this.skills = skills;
    }

    public int color() { return color; }
    public List<DemonSkill> skills() { return skills; }

    /** Skill at the given 0-based index; null if out of range. */
    public @Nullable DemonSkill skill(int idx) {
        // An out-of-range index, negative or at least the list size, yields null rather than
        // throwing. OBI has three skills, so skill(2) is number 3 and skill(3) is null.
        return (idx >= 0 && idx < skills.size()) ? skills.get(idx) : null;
    }

    /**
     * Locale.ROOT keeps the lowercasing independent of the default locale, so ids do not shift
     * under, say, a Turkish locale. BLOOD_SICKLE gives "blood_sickle" and the key
     * "art.quavovia.blood_sickle".
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }
    /** Translation key for this art's display name. */
    public String translationKey() { return "art.quavovia." + id(); }
    /** Translation key for a skill's display name. */
    public String skillKey(DemonSkill s) {
        // This uses the skill's number, not its list index: skill 2 of BLOOD_SICKLE gives
        // "art.quavovia.blood_sickle.2". The skill is not checked to belong to this art.
        return "art.quavovia." + id() + "." + s.number();
    }

    /**
     * Scans values() in declaration order and compares each id() with the argument. The match is
     * exact and case-sensitive, so "moon" finds MOON, while "MOON" returns null.
     */
    public static @Nullable BloodArt byId(String id) {
        // Since id() is never null, equals(null) is false, so a null argument falls through to the
        // final return instead of throwing.
        for (BloodArt a : values()) if (a.id().equals(id)) return a;
        // Reached when no constant's id matches, for example for an empty string.
        return null;
    }
}
