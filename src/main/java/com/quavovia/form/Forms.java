/*
 * Holds a fixed table that maps each breathing to its ordered list of form definitions and serves
 * lookups from it. The static initializer fills the map once, during class initialization, with
 * one immutable List.of per breathing. After that the map is only read. of returns a breathing's
 * whole list, or an empty list when there is none, and get picks a single entry from that list by
 * its zero-based position. Entries are built with FormDef.of, which takes eight arguments, or
 * FormDef.repeat, which takes ten.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Form tables per breathing, each form with its shape and cost parameters.
 * Forms are looked up by their position in the breathing's list.
 */
public final class Forms {
    /**
     * Private and never called, so the class holds only static state and cannot be instantiated.
     */
    private Forms() {}

    /**
     * An EnumMap keyed by Breathing and written only inside the static block below, so callers see
     * only the finished map. Each breathing gets exactly one put; a second put for the same key
     * would replace the earlier list. Because every value is a List.of, callers cannot add or
     * remove forms through the list that of returns.
     */
    private static final Map<Breathing, List<FormDef>> FORMS = new EnumMap<>(Breathing.class);

    static {
        // ---- Water Breathing ------------------------------------------------
        Breathing W = Breathing.WATER;
        // The eleven Water entries occupy indexes 0 to 10 in the order written here. Here the
        // second argument happens to match index plus one, so get(WATER, 0) returns the entry
        // built with 1. Any insertion would shift every later index.
        FORMS.put(W, List.of(
            FormDef.of(W, 1, 10, 20, FormKind.ARC, 6, 80, 1.7),
            FormDef.of(W, 2, 15, 40, FormKind.LEAP, 3.2, 0.9, 1.8),
            FormDef.of(W, 3, 15, 45, FormKind.DASH, 8, 1.6, 0.9),
            FormDef.repeat(W, 4, 20, 60, FormKind.MULTI_ARC, 7, 70, 0.6, 5, 2),
            FormDef.of(W, 5, 20, 80, FormKind.THRUST, 7, 1.0, 3.0),
            FormDef.repeat(W, 6, 25, 80, FormKind.MULTI_SPIN, 5.5, 0, 0.6, 4, 3),
            FormDef.of(W, 7, 20, 60, FormKind.THRUST, 8, 0.9, 2.4),
            FormDef.of(W, 8, 30, 100, FormKind.LEAP, 4.5, 2.0, 2.4),
            FormDef.of(W, 9, 30, 100, FormKind.DASH, 7, 1.6, 0.9),
            FormDef.repeat(W, 10, 40, 160, FormKind.MULTI_SPIN, 9, 0, 0.7, 6, 3),
            FormDef.repeat(W, 11, 40, 200, FormKind.DEFEND, 6, 0, 0.8, 6, 10)
        ));

        // ---- Flame Breathing ------------------------------------------------
        Breathing F = Breathing.FLAME;
        // Six entries, so valid indexes are 0 to 5. The last entry passes 9 but sits at index 5,
        // so a lookup by that number would miss it.
        FORMS.put(F, List.of(
            FormDef.of(F, 1, 15, 40, FormKind.DASH, 9, 1.6, 2.0),
            FormDef.of(F, 2, 15, 40, FormKind.RISING, 3.5, 0, 1.8),
            FormDef.of(F, 3, 22, 70, FormKind.ARC, 5.5, 75, 2.3),
            FormDef.repeat(F, 4, 25, 80, FormKind.MULTI_SPIN, 4.8, 0, 0.6, 4, 4),
            FormDef.of(F, 5, 30, 100, FormKind.THRUST, 9, 1.8, 2.6),
            FormDef.of(F, 9, 50, 200, FormKind.DASH, 15, 2.4, 4.0)
        ));

        // ---- Thunder Breathing ----------------------------------------------
        Breathing T = Breathing.THUNDER;
        // The entry passing 101 sits at index 6, between the entries passing 6 and 7. As a result,
        // get(THUNDER, 7) returns the entry built with 7, and get(THUNDER, 8) is null because the
        // list has eight entries.
        FORMS.put(T, List.of(
            FormDef.of(T, 1, 15, 40, FormKind.DASH, 10, 1.5, 2.2),
            FormDef.repeat(T, 2, 20, 60, FormKind.MULTI_SPIN, 4, 0, 0.55, 5, 1),
            FormDef.repeat(T, 3, 20, 70, FormKind.MULTI_SPIN, 4.5, 0, 0.5, 4, 2),
            FormDef.of(T, 4, 20, 60, FormKind.THRUST, 10, 2.6, 1.9),
            FormDef.of(T, 5, 25, 80, FormKind.RISING, 5, 70, 1.9),
            FormDef.repeat(T, 6, 35, 120, FormKind.MULTI_SPIN, 7, 0, 0.8, 3, 3),
            FormDef.of(T, 101, 40, 160, FormKind.DASH, 18, 2.0, 3.0),
            FormDef.of(T, 7, 55, 260, FormKind.DASH, 16, 2.5, 3.8)
        ));

        // ---- Wind Breathing -------------------------------------------------
        Breathing WI = Breathing.WIND;
        // Nine entries, indexes 0 to 8, mixing single ARC, DASH, LEAP, RISING and SPIN entries
        // with one MULTI_SPIN repeat.
        FORMS.put(WI, List.of(
            FormDef.of(WI, 1, 12, 30, FormKind.DASH, 12, 1.8, 1.8),
            FormDef.of(WI, 2, 18, 50, FormKind.ARC, 8.5, 50, 1.8),
            FormDef.repeat(WI, 3, 20, 60, FormKind.MULTI_SPIN, 6, 0, 0.45, 4, 3),
            FormDef.of(WI, 4, 20, 60, FormKind.RISING, 8, 75, 1.8),
            FormDef.of(WI, 5, 25, 80, FormKind.LEAP, 5, 0.5, 2.1),
            FormDef.of(WI, 6, 25, 80, FormKind.ARC, 9, 105, 2.0),
            FormDef.of(WI, 7, 30, 100, FormKind.SPIN, 6, 0, 2.0),
            FormDef.of(WI, 8, 30, 110, FormKind.ARC, 9.5, 125, 2.4),
            FormDef.of(WI, 9, 45, 200, FormKind.LEAP, 9, 1.3, 2.8)
        ));

        // ---- Stone Breathing ------------------------------------------------
        Breathing S = Breathing.STONE;
        // Five entries. The repeat calls here pass DEFEND and MULTI_SPIN kinds.
        FORMS.put(S, List.of(
            FormDef.of(S, 1, 18, 50, FormKind.THRUST, 8, 1.6, 2.2),
            FormDef.of(S, 2, 25, 80, FormKind.LEAP, 4.5, 0, 2.8),
            FormDef.repeat(S, 3, 25, 100, FormKind.DEFEND, 4.5, 0, 0.8, 5, 6),
            FormDef.of(S, 4, 30, 100, FormKind.ARC, 7, 75, 2.2),
            FormDef.repeat(S, 5, 45, 220, FormKind.MULTI_SPIN, 4.5, 0, 1.2, 4, 5)
        ));

        // ---- Mist Breathing -------------------------------------------------
        Breathing MI = Breathing.MIST;
        // Seven entries, indexes 0 to 6. The two MULTI_ARC repeats both pass 8 as their ninth
        // argument.
        FORMS.put(MI, List.of(
            FormDef.of(MI, 1, 12, 30, FormKind.THRUST, 7, 1.2, 2.0),
            FormDef.repeat(MI, 2, 18, 50, FormKind.MULTI_ARC, 5, 70, 0.45, 8, 1),
            FormDef.repeat(MI, 3, 20, 60, FormKind.MULTI_SPIN, 4.5, 0, 0.6, 3, 2),
            FormDef.of(MI, 4, 20, 60, FormKind.DASH, 8, 1.5, 1.0),
            FormDef.repeat(MI, 5, 25, 90, FormKind.MULTI_ARC, 5, 80, 0.3, 8, 1),
            FormDef.of(MI, 6, 25, 90, FormKind.LEAP, 6, 0, 1.0),
            FormDef.of(MI, 7, 45, 220, FormKind.DASH, 10, 2.0, 3.2)
        ));

        // ---- Flower Breathing -----------------------------------------------
        Breathing FL = Breathing.FLOWER;
        // Four entries passing 2, 4, 5 and 99, so their positions are 0 to 3. The SENSE entry
        // built with 99 is reached with get(FLOWER, 3).
        FORMS.put(FL, List.of(
            FormDef.repeat(FL, 2, 15, 40, FormKind.MULTI_ARC, 4, 0, 0.7, 4, 2),
            FormDef.of(FL, 4, 20, 60, FormKind.DASH, 7, 1.4, 2.0),
            FormDef.repeat(FL, 5, 25, 80, FormKind.MULTI_ARC, 4, 75, 0.45, 9, 1),
            FormDef.of(FL, 99, 50, 450, FormKind.SENSE, 12, 0, 0)
        ));

        // ---- Insect Breathing -----------------------------------------------
        Breathing IN = Breathing.INSECT;
        // Five entries, indexes 0 to 4. The two MULTI_ARC repeats pass 0 as their seventh
        // argument.
        FORMS.put(IN, List.of(
            FormDef.of(IN, 1, 10, 25, FormKind.THRUST, 5, 0.8, 0.8),
            FormDef.of(IN, 2, 15, 40, FormKind.DASH, 9, 1.0, 1.6),
            FormDef.repeat(IN, 3, 20, 60, FormKind.MULTI_ARC, 8, 0, 0.5, 5, 2),
            FormDef.repeat(IN, 4, 20, 60, FormKind.MULTI_ARC, 6, 0, 0.45, 6, 1),
            FormDef.of(IN, 5, 30, 100, FormKind.DASH, 12, 1.5, 2.4)
        ));

        // ---- Love Breathing -------------------------------------------------
        Breathing L = Breathing.LOVE;
        // The first entry is a repeat with the DASH kind, so repeat is not limited to the MULTI_
        // kinds.
        FORMS.put(L, List.of(
            FormDef.repeat(L, 1, 15, 40, FormKind.DASH, 7, 1.6, 0.3, 10, 1),
            FormDef.repeat(L, 2, 18, 50, FormKind.MULTI_ARC, 6, 0, 0.6, 4, 3),
            FormDef.repeat(L, 3, 20, 60, FormKind.MULTI_SPIN, 4.5, 0, 0.6, 4, 4),
            FormDef.of(L, 5, 25, 80, FormKind.ARC, 7, 100, 1.8),
            FormDef.repeat(L, 6, 35, 140, FormKind.MULTI_SPIN, 6, 0, 0.55, 5, 2)
        ));

        // ---- Serpent Breathing ----------------------------------------------
        Breathing SE = Breathing.SERPENT;
        // Five entries, of which three use the DASH kind.
        FORMS.put(SE, List.of(
            FormDef.of(SE, 1, 12, 30, FormKind.ARC, 6.5, 85, 1.9),
            FormDef.of(SE, 2, 18, 50, FormKind.DASH, 8, 1.2, 2.2),
            FormDef.repeat(SE, 3, 20, 60, FormKind.MULTI_SPIN, 4.5, 0, 0.6, 3, 4),
            FormDef.of(SE, 4, 25, 80, FormKind.DASH, 7, 1.4, 1.2),
            FormDef.of(SE, 5, 40, 180, FormKind.DASH, 13, 2.2, 2.6)
        ));

        // ---- Sound Breathing ------------------------------------------------
        Breathing SO = Breathing.SOUND;
        // The shortest list, at three entries, so any index above 2 gives null.
        FORMS.put(SO, List.of(
            FormDef.of(SO, 1, 15, 40, FormKind.LEAP, 4.5, 0.7, 2.2),
            FormDef.repeat(SO, 4, 25, 80, FormKind.MULTI_SPIN, 5, 0, 0.7, 4, 4),
            FormDef.repeat(SO, 5, 40, 180, FormKind.MULTI_ARC, 8, 70, 0.6, 5, 3)
        ));

        // ---- Beast Breathing ------------------------------------------------
        Breathing B = Breathing.BEAST;
        // Ten entries. The SENSE entry sits at index 6, between DASH repeats and single DASH and
        // THRUST entries.
        FORMS.put(B, List.of(
            FormDef.of(B, 1, 10, 25, FormKind.THRUST, 6, 1.2, 1.8),
            FormDef.of(B, 2, 12, 30, FormKind.ARC, 5, 80, 1.6),
            FormDef.repeat(B, 3, 15, 40, FormKind.MULTI_ARC, 5, 75, 0.9, 2, 3),
            FormDef.repeat(B, 4, 18, 50, FormKind.MULTI_ARC, 4, 70, 0.35, 8, 1),
            FormDef.repeat(B, 5, 20, 60, FormKind.MULTI_SPIN, 4.5, 0, 0.6, 4, 2),
            FormDef.repeat(B, 6, 20, 60, FormKind.DASH, 7, 1.6, 0.4, 6, 1),
            FormDef.of(B, 7, 15, 200, FormKind.SENSE, 32, 0, 0),
            FormDef.of(B, 8, 30, 100, FormKind.DASH, 14, 2.2, 2.4),
            FormDef.of(B, 9, 30, 100, FormKind.THRUST, 10, 1.0, 2.2),
            FormDef.repeat(B, 10, 45, 200, FormKind.MULTI_SPIN, 5.5, 0, 0.55, 6, 2)
        ));

        // ---- Moon Breathing -------------------------------------------------
        Breathing MO = Breathing.MOON;
        // Eleven entries whose second arguments skip 4, 11 to 13 and 15, so positions and those
        // numbers diverge from index 3 onward.
        FORMS.put(MO, List.of(
            FormDef.of(MO, 1, 15, 40, FormKind.ARC, 5.5, 70, 1.8),
            FormDef.repeat(MO, 2, 18, 50, FormKind.MULTI_ARC, 5, 70, 0.7, 3, 3),
            FormDef.repeat(MO, 3, 20, 60, FormKind.MULTI_ARC, 6.5, 95, 1.2, 2, 5),
            FormDef.repeat(MO, 5, 25, 80, FormKind.MULTI_SPIN, 5, 0, 0.7, 4, 3),
            FormDef.repeat(MO, 6, 30, 100, FormKind.MULTI_ARC, 9, 50, 0.5, 5, 2),
            FormDef.of(MO, 7, 30, 100, FormKind.THRUST, 10, 1.0, 2.2),
            FormDef.of(MO, 8, 35, 120, FormKind.ARC, 12, 70, 2.3),
            FormDef.repeat(MO, 9, 35, 120, FormKind.MULTI_ARC, 10, 45, 0.8, 4, 4),
            FormDef.of(MO, 10, 40, 160, FormKind.THRUST, 12, 2.2, 2.4),
            FormDef.repeat(MO, 14, 55, 260, FormKind.MULTI_SPIN, 10, 0, 0.7, 6, 3),
            FormDef.repeat(MO, 16, 60, 280, FormKind.MULTI_SPIN, 9, 0, 1.1, 6, 2)
        ));

        // ---- Sun Breathing --------------------------------------------------
        Breathing SU = Breathing.SUN;
        // Thirteen entries. The entry passing 101 at index 1 pushes the entry passing 2 to index
        // 2, and so on, so the entry passing 12 lands at index 12.
        FORMS.put(SU, List.of(
            FormDef.of(SU, 1, 15, 40, FormKind.ARC, 5.5, 100, 2.0),
            FormDef.of(SU, 101, 22, 70, FormKind.DASH, 10, 1.6, 2.2),
            FormDef.of(SU, 2, 18, 50, FormKind.RISING, 3.2, 0, 2.0),
            FormDef.repeat(SU, 3, 20, 60, FormKind.MULTI_ARC, 5.5, 90, 1.0, 2, 4),
            FormDef.repeat(SU, 4, 22, 70, FormKind.MULTI_SPIN, 5.5, 0, 0.8, 3, 2),
            FormDef.of(SU, 5, 25, 80, FormKind.THRUST, 9, 1.4, 2.8),
            FormDef.of(SU, 6, 30, 100, FormKind.DASH, 12, 2.0, 1.6),
            FormDef.of(SU, 7, 25, 80, FormKind.LEAP, 3.4, 0, 2.2),
            FormDef.of(SU, 8, 28, 90, FormKind.ARC, 6, 85, 2.3),
            FormDef.repeat(SU, 9, 32, 110, FormKind.MULTI_SPIN, 5, 0, 0.85, 4, 3),
            FormDef.of(SU, 10, 30, 100, FormKind.LEAP, 3.2, 0, 2.4),
            FormDef.of(SU, 11, 25, 90, FormKind.DASH, 4, 1.0, 1.2),
            FormDef.repeat(SU, 12, 40, 160, FormKind.MULTI_ARC, 6, 110, 1.3, 2, 3)
        ));
    }

    /**
     * Returns the registered list itself, never a copy. A null breathing yields an empty list, and
     * so does a breathing with no put in the static block.
     */
    public static List<FormDef> of(@Nullable Breathing breathing) {
        // A null check comes first because EnumMap.getOrDefault rejects a null key.
        if (breathing == null) return List.of();
        // getOrDefault returns the shared empty List.of() for an unregistered breathing, so
        // callers can iterate without a null check.
        return FORMS.getOrDefault(breathing, List.of());
    }

    /**
     * Null is the only signal for a failed lookup, so callers must check before use.
     */
    @Nullable
    public static FormDef get(@Nullable Breathing breathing, int index) {
        // Going through of means a null or unregistered breathing becomes an empty list. The
        // bounds test below then rejects every index for it.
        List<FormDef> list = of(breathing);
        // The explicit range check turns a negative or too-large index into null instead of the
        // IndexOutOfBoundsException that List.get would throw. For example, get(SOUND, 3) is null
        // because Sound has three entries, and get(null, 0) is null because the list is empty.
        return (index >= 0 && index < list.size()) ? list.get(index) : null;
    }
}
