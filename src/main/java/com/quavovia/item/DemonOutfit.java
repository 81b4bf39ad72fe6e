package com.quavovia.item;

import com.quavovia.demon.BloodArt;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** 
  * The demon-forged clothing collection. Items: {@code outfit_<id>_<head|top|pants|feet>}. */
public enum DemonOutfit {
    /** Basic demon hand-to-hand clothes (no Blood Art). */
    KAMANUE("kamanue", null, false),
    RUI("rui", BloodArt.THREAD, false),
    MUKAGO("mukago", null, false),
    WAKURABA("wakuraba", null, false),
    ROKURO("rokuro", null, false),
    ENMU("enmu", BloodArt.SLEEP, false),
    /** Upper moon clothing. */
    DAKI("daki", BloodArt.OBI, true),
    GYUTARO("gyutaro", BloodArt.BLOOD_SICKLE, true),
    GYOKKO("gyokko", BloodArt.POT, true),
    HANTENGU("hantengu", BloodArt.EMOTION, true),
    AKAZA("akaza", BloodArt.DESTRUCTIVE, true),
    DOMA("doma", BloodArt.ICE, true),
    KOKUSHIBO("kokushibo", BloodArt.MOON, true),
    KAIGAKU("kaigaku", BloodArt.BLACK_THUNDER, true); 

    /** Bonus per worn piece. */
    public static final float PER_PIECE = 0.10f;
    public static final float FULL_SET = 0.10f;

    public final String id;
    /** The Blood Art this outfit boosts and its recipes require; null = plain demon. */
    @Nullable public final BloodArt art;
    public final boolean upper;

    DemonOutfit(String id, @Nullable BloodArt art, boolean upper) {
        this.id = id;
        this.art = art;
        this.upper = upper;
    }

    /** How many of this outfit's four armor pieces the entity currently wears. */
    public int worn(LivingEntity e) {
        int n = 0;
        for (EquipmentSlot s : SLOTS) {
            // Only DemonOutfitItem pieces owned by this outfit count. Any other item in the slot
            // adds nothing.
            if (e.m_6844_(s).m_41720_() instanceof DemonOutfitItem it && it.owner == this) n++;
        }
        return n;
    }

    /** Multiplier for a worn-piece count: +10% per piece, +10% full-set bonus. */
    public static float mult(int pieces) {
        // Examples: 0 pieces give 1.0, 2 give 1.2, and 4 give 1 + 0.4 + 0.1 = 1.5.
        return 1f + PER_PIECE * pieces + (pieces >= 4 ? FULL_SET : 0f);
    }

    /** Damage multiplier contributed by outfits matching {@code art}. */
    public static float artMultiplier(LivingEntity e,
                                      @Nullable BloodArt art) {
        if (art == null) return 1f;
        float m = 1f;
        // Outfits that share an art multiply together. Outfits with no art never count here; they
        // go through basicMultiplier.
        for (DemonOutfit o : values()) if (o.art == art) m *= mult(o.worn(e));
        return m;
    }

    /** Combined multiplier of all worn art-less outfits. */
    public static float basicMultiplier(LivingEntity e) {
        float m = 1f;
        // Unworn outfits contribute 1. Two pieces each of two art-less outfits give 1.2 × 1.2 =
        // 1.44.
        for (DemonOutfit o : values()) if (o.art == null) m *= mult(o.worn(e));
        return m;
    }

    static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    public String itemId(EquipmentSlot slot) {
        String s;
        switch (slot) {
            case HEAD: s = "head"; break;
            case CHEST: s = "top"; break;
            case LEGS: s = "pants"; break;
            default: s = "feet"; break;
        }
        // Must match the registered item names. For example, AKAZA with CHEST gives
        // outfit_akaza_top.
        return "outfit_" + id + "_" + s;
    }
}
