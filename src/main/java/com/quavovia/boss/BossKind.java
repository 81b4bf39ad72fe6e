package com.quavovia.boss;

import com.quavovia.demon.BloodArt;
import com.quavovia.demon.InfinityCastle;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Tuning for every boss. Moon numbering (1 strongest):
 * negative = Lower Moons, positive = Upper Moons, 0 = unranked.
 * Constructor values: {@code moon, maxHealth, armor, attackDamage, movementSpeed,
 * attackIntervalTicks, regenPerSecond, scale, burnsInSun}.
 */
public enum BossKind {
    /**
     * Lower Moons run from -6 to -1. DAKI, GYUTARO and KAIGAKU all use 6.
     */
    KAMANUE(-6, 90, 4, 6, 0.30, 50, 0.5f, 1.0f, true),
    RUI(-5, 120, 4, 6, 0.27, 45, 0.5f, 0.85f, true),
    MUKAGO(-4, 140, 5, 7, 0.28, 45, 0.5f, 1.0f, true),
    WAKURABA(-3, 160, 5, 7, 0.33, 40, 0.6f, 1.0f, true),
    ROKURO(-2, 190, 7, 9, 0.26, 50, 0.6f, 1.25f, true),
    ENMU(-1, 220, 5, 7, 0.27, 40, 0.8f, 1.0f, true),
    DAKI(6, 440, 6, 9, 0.30, 40, 1.5f, 1.0f, false),
    GYUTARO(6, 520, 7, 10, 0.31, 40, 1.5f, 1.05f, false),
    GYOKKO(5, 600, 8, 10, 0.22, 40, 1.5f, 1.10f, false),
    HANTENGU(4, 280, 6, 6, 0.30, 50, 1.5f, 0.60f, false),
    /**
     * Kinds with moon 0 count as unranked. They get no moon drops and no rank announcement, and
     * non-nichirin hits deal 0.3.
     */
    HANTENGU_CLONE(0, 120, 8, 10, 0.30, 45, 4.0f, 1.30f, false),
    AKAZA(3, 760, 10, 12, 0.34, 35, 2.0f, 1.0f, false),
    DOMA(2, 840, 10, 11, 0.28, 35, 2.0f, 1.05f, false),
    DOMA_DOLL(0, 40, 2, 5, 0.25, 60, 0.0f, 0.55f, false),
    KOKUSHIBO(1, 1000, 12, 14, 0.31, 32, 2.5f, 1.15f, false),
    /**
     * With moon 0, Muzan is not an Upper Moon: pink bar and no chamber. Only showsBossBar() and
     * nonNichirinMult() single him out.
     */
    MUZAN(0, 600, 14, 14, 0.32, 30, 4.0f, 1.10f, false),
    KAIGAKU(6, 600, 8, 11, 0.34, 34, 1.5f, 1.0f, false),

    // --- mid-bosses ---
    HAIRO(0, 200, 6, 9, 0.30, 40, 0.8f, 1.0f, true),
    SLASHER(0, 180, 5, 9, 0.36, 30, 0.8f, 1.0f, true),
    KYOGAI(0, 200, 6, 9, 0.26, 40, 0.8f, 1.15f, true),

    // --- spider family ---
    SPIDER_MOTHER(0, 80, 2, 5, 0.27, 50, 0.4f, 0.95f, true),
    SPIDER_FATHER(0, 220, 9, 12, 0.24, 45, 0.8f, 1.50f, true),
    SPIDER_SON(0, 90, 3, 6, 0.30, 45, 0.4f, 0.90f, true),
    SPIDER_SISTER(0, 90, 2, 6, 0.28, 45, 0.4f, 0.95f, true),

    // --- further mid-bosses ---
    SUSAMARU(0, 170, 5, 8, 0.32, 38, 0.7f, 1.0f, true),
    YAHABA(0, 160, 5, 7, 0.28, 40, 0.7f, 1.0f, true),
    HAND_DEMON(0, 210, 5, 8, 0.26, 36, 0.8f, 1.45f, true);

    public final int moon;
    public final double health;
    public final double armor;
    public final double damage;
    public final double speed;
    public final int interval;
    public final float regen;
    public final float scale;
    public final boolean burnsInSun;

    BossKind(int moon, double health, double armor, double damage, double speed,
             int interval, float regen, float scale, boolean burnsInSun) {
        this.moon = moon;
        this.health = health;
        this.armor = armor;
        this.damage = damage;
        this.speed = speed;
        this.interval = interval;
        this.regen = regen;
        this.scale = scale;
        this.burnsInSun = burnsInSun;
    }

    public String id() {
        // Locale.ROOT keeps the lowercase id stable regardless of the default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The blood art this boss uses, if any.
     * Returns {@code null} for bosses that rely on their own legacy attacks.
     */
    @Nullable
    public BloodArt art() {
        return switch (this) {
            case RUI -> BloodArt.THREAD;
            case ENMU -> BloodArt.SLEEP;
            case DAKI -> BloodArt.OBI;
            case GYUTARO -> BloodArt.BLOOD_SICKLE;
            case GYOKKO -> BloodArt.POT;
            case HANTENGU -> BloodArt.EMOTION;
            case AKAZA -> BloodArt.DESTRUCTIVE;
            case DOMA -> BloodArt.ICE;
            case KOKUSHIBO -> BloodArt.MOON;
            case KAIGAKU -> BloodArt.BLACK_THUNDER;
            case HAIRO -> BloodArt.SHADOW;
            default -> null;
        };
    }

    public boolean isLowerMoon() {
        return moon < 0;
    }

    public boolean isUpperMoon() {
        return moon > 0;
    }

    /**
     * Infinity Castle chamber index: {@code 6 - moon} for Upper Moons,
     * Kaigaku's own chamber for Kaigaku, {@code -1} for everything else.
     */
    public int chamberIndex() {
        // This is checked first because moon 6 would otherwise map to chamber 0.
        if (this == KAIGAKU) {
            return InfinityCastle.Chamber.KAIGAKU.ordinal();
        }
        // For example, DAKI and GYUTARO (6) share 0, AKAZA (3) gets 3, and KOKUSHIBO (1) gets 5.
        // Lower Moons and unranked kinds get -1.
        return moon > 0 && moon <= 6 ? 6 - moon : -1;
    }

    /** The Infinity Castle chamber of this boss, or {@code null}. */
    @Nullable
    public InfinityCastle.Chamber chamber() {
        int i = chamberIndex();
        // Any non-negative index must fall within InfinityCastle.Chamber.values().
        return i < 0 ? null : InfinityCastle.Chamber.values()[i];
    }

    /**
     * Damage multiplier for non-nichirin hits: 0.1 for Muzan, 0.15 for
     * Upper Moons, 0.3 for everyone else.
     */
    public float nonNichirinMult() {
        return this == MUZAN ? 0.10f : isUpperMoon() ? 0.15f : 0.30f;
    }

    /** Whether players get the boss bar as soon as they see the boss. */
    public boolean showsBossBar() {
        return this == MUZAN;
    }

    /** Mid-tier bosses. */
    public boolean midBoss() {
        // These are the named mid-bosses. The spider family is not included.
        return this == HAIRO || this == SLASHER || this == SUSAMARU
                || this == YAHABA || this == KYOGAI || this == HAND_DEMON;
    }

    /** Bosses that may spawn in the wild. */
    public static BossKind[] wildPool() {
        // RUI is absent from the wild pool. A new array is built on each call.
        return new BossKind[]{KAMANUE, MUKAGO, WAKURABA, ROKURO, ENMU, HAIRO, SUSAMARU, YAHABA, SLASHER, KYOGAI};
    }

    /** All Lower Moons. */
    public static BossKind[] lowerMoons() {
        return new BossKind[]{KAMANUE, RUI, MUKAGO, WAKURABA, ROKURO, ENMU};
    }
}
