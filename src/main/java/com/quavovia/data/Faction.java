package com.quavovia.data;

import java.util.Locale;

/** Which side a player is on, if any. */
public enum Faction {
    NONE,
    SLAYER,
    DEMON;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Display name, e.g. {@code faction.quavovia.slayer}. */
    public String translationKey() {
        return "faction.quavovia." + id();
    }

    /**
     * Unlike the other lookups, an unknown or null id never yields null: it falls back to NONE.
     */
    public static Faction byId(String id) {
        for (var f : values()) {
            if (f.id().equals(id)) {
                return f;
            }
        }
        return NONE;
    }
}
