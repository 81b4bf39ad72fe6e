package com.quavovia.data;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** The playable families. Each owns a breathing style and its classic blade color. */
public enum Family {
    // ===== Technique families =====
    KAMADO(Breathing.WATER, 2302755),
    TOMIOKA(Breathing.WATER, 3043288),
    RENGOKU(Breathing.FLAME, 14235678),
    AGATSUMA(Breathing.THUNDER, 15909424),
    HASHIBIRA(Breathing.BEAST, 6056829),
    SHINAZUGAWA(Breathing.WIND, 4170573),
    HIMEJIMA(Breathing.STONE, 9210496),
    TOKITO(Breathing.MIST, 14477036),
    KOCHO(Breathing.FLOWER, 15241144),
    KANROJI(Breathing.LOVE, 15887267),
    IGURO(Breathing.SERPENT, 8081571),
    UZUI(Breathing.SOUND, 13214247),
    TSUGIKUNI(Breathing.MOON, 6958479);

    /** Blade color of the family's alternative breathing style (Kocho). */
    private static final int KOCHO_INSECT_COLOR = 9329878;

    private final Breathing breathing;
    /** Default blade tint. */
    private final int bladeColor;

    Family(Breathing breathing, int bladeColor) {
        this.breathing = breathing;
        this.bladeColor = bladeColor;
    }

    /** The primary (default) breathing of this family. */
    public Breathing breathing() {
        return breathing;
    }

    /**
     * The breathings the player may choose from for this family. The Kocho family
     * offers both its Flower breathing and its Insect breathing; every other family
     * is locked to its single breathing.
     */
    public java.util.List<Breathing> selectableBreathings() {
        // Only Kocho has a second choice. The list is fixed, and allows() relies on it to reject
        // anything outside the family.
        return this == KOCHO
                ? java.util.List.of(Breathing.FLOWER, Breathing.INSECT)
                : java.util.List.of(breathing);
    }

    /** True if {@code b} may be chosen for this family. */
    public boolean allows(@Nullable Breathing b) {
        // A null choice is never allowed, so callers fall back to the primary breathing.
        return b != null && selectableBreathings().contains(b);
    }

    /** Default blade color of this family. */
    public int bladeColor() {
        return bladeColor;
    }

    /** Blade color for the given (possibly alternative) breathing. */
    public int bladeColor(@Nullable Breathing chosen) {
        // Only Kocho with Insect gets a different color; every other pairing, null included, uses
        // the default tint.
        if (this == KOCHO && chosen == Breathing.INSECT) {
            return KOCHO_INSECT_COLOR;
        }
        return bladeColor;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "family.quavovia." + id();
    }

    @Nullable
    public static Family byId(String id) {
        for (var f : values()) {
            if (f.id().equals(id)) {
                return f;
            }
        }
        return null;
    }
}
