/*
 * Lists the breathing styles, each carrying a fixed int gauge color, and gives every constant a
 * lowercase id that is used both to build its translation key and to look it up again through
 * byId.
 */
package com.quavovia.data;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** The breathing element a slayer uses; each owns a set of forms. */
public enum Breathing {
    SUN(-26066),
    WATER(-11885569),
    FLAME(-38358),
    THUNDER(-10166),
    BEAST(-6641736),
    WIND(-9445238),
    STONE(-4672864),
    MIST(-1510665),
    FLOWER(-24889),
    INSECT(-4617488),
    LOVE(-32842),
    SERPENT(-6526000),
    SOUND(-1654198),
    MOON(-7447356);

    /** Gauge tint. */
    private final int gaugeColor;

    Breathing(int gaugeColor) {
        this.gaugeColor = gaugeColor;
    }

    public int gaugeColor() {
        return gaugeColor;
    }

    public String id() {
        // Locale.ROOT keeps ids the same whatever the default locale, so ids built here stay equal
        // to the strings byId compares against.
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "breathing.quavovia." + id();
    }

    @Nullable
    public static Breathing byId(String id) {
        for (var b : values()) {
            if (b.id().equals(id)) {
                return b;
            }
        }
        // Matching is exact against the lowercase id, so "WATER" or an unknown id returns null
        // rather than throwing.
        return null;
    }
}
