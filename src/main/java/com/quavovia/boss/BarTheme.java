/*
 * Chooses bar colours and a decorative motif for a living entity. Bosses are themed by their kind
 * and hero slayers by their hero; any other entity gets a grey plain theme. shows decides whether
 * a bar appears at all.
 */
package com.quavovia.boss;

import com.quavovia.npc.HeroSlayerEntity;

import net.minecraft.world.entity.LivingEntity;

public final class BarTheme {

    /**
     * PLAIN serves both the grey fallback and any boss kind or hero without a case of its own.
     */
    public enum Motif {
        OBI, BLOOD,
        POTS, LEAVES, COMPASS, ICE,
        EYES, BLACK_BOLT, WAVES, FLAMES, HEARTS, BUTTERFLY, STRIPES, GEMS, MIST,
        BEADS, WIND,
        PLAIN
    }

    /**
     * Five colours as packed ARGB ints plus the motif; every colour given here has alpha 0xFF, so
     * all are fully opaque.
     */
    public record Theme(int frame, int edge, int top, int bot, int text, Motif motif) {}

    /**
     * The boss check runs before the hero check, so an entity matching both would get its boss
     * theme.
     */
    public static Theme theme(LivingEntity e) {
        if (e instanceof BossEntity b) return theme(b.kind());
        if (e instanceof HeroSlayerEntity h) return theme(h.hero());
        return new Theme(0xFF202020, 0xFF808080, 0xFFC0C0C0, 0xFF606060, 0xFFFFFFFF, Motif.PLAIN);
    }

    /**
     * Each listed kind has its own palette and motif; the default branch gives every other kind a
     * dark red PLAIN theme.
     */
    public static Theme theme(BossKind k) {
        return switch (k) {
            case DAKI ->      new Theme(0xFF2A0A18, 0xFFE25A8A, 0xFFFF8AB8, 0xFFB02860, 0xFFFFD0E4, Motif.OBI);
            case GYUTARO ->   new Theme(0xFF1A0406, 0xFF8A1020, 0xFFE0303A, 0xFF6A0810, 0xFFFFB0B0, Motif.BLOOD);
            case GYOKKO ->    new Theme(0xFF061624, 0xFF2E5FB8, 0xFF60A8F0, 0xFF1E4080, 0xFFC8E4FF, Motif.POTS);
            case HANTENGU ->  new Theme(0xFF141A08, 0xFF7A8A3A, 0xFFB8C860, 0xFF5A6A20, 0xFFE8F0B0, Motif.LEAVES);
            case AKAZA ->     new Theme(0xFF061A24, 0xFF5AC8E8, 0xFFA0F0FF, 0xFF2A80B0, 0xFFD8F8FF, Motif.COMPASS);
            case DOMA ->      new Theme(0xFF0A1420, 0xFF9FE3FF, 0xFFE0F8FF, 0xFF70B0E0, 0xFFF0FCFF, Motif.ICE);
            case KOKUSHIBO -> new Theme(0xFF140A20, 0xFF8E5CC4, 0xFFB890F0, 0xFF5A2A90, 0xFFE8D8FF, Motif.EYES);
            case KAIGAKU ->   new Theme(0xFF08060C, 0xFF6A3AA8, 0xFF2A2030, 0xFF0A080E, 0xFFD8C0FF, Motif.BLACK_BOLT);
            default ->        new Theme(0xFF200810, 0xFF8A2030, 0xFFD04050, 0xFF701020, 0xFFFFE0E0, Motif.PLAIN);
        };
    }

    /**
     * Heroes follow the same pattern; unlisted heroes fall to a slate PLAIN theme with white text.
     */
    public static Theme theme(HeroSlayerEntity.Hero h) {
        return switch (h) {
            case GIYU ->     new Theme(0xFF061428, 0xFF2E6EE6, 0xFF6AB0FF, 0xFF1C4AB0, 0xFFD8ECFF, Motif.WAVES);
            case RENGOKU ->  new Theme(0xFF240800, 0xFFE25C28, 0xFFFFC040, 0xFFE04018, 0xFFFFF0C0, Motif.FLAMES);
            case MITSURI ->  new Theme(0xFF280C18, 0xFFF080B0, 0xFFFFB0D0, 0xFFE06098, 0xFFFFE4F0, Motif.HEARTS);
            case SHINOBU ->  new Theme(0xFF140C24, 0xFFA088E0, 0xFFC8B4FF, 0xFF60C8B8, 0xFFF0E8FF, Motif.BUTTERFLY);
            case OBANAI ->   new Theme(0xFF120A1A, 0xFF9660C4, 0xFFEDE8F4, 0xFF7A48A8, 0xFFF0E8FF, Motif.STRIPES);
            case TENGEN ->   new Theme(0xFF1A1408, 0xFFD0A040, 0xFFF0D070, 0xFFA07820, 0xFFFFF4D0, Motif.GEMS);
            case MUICHIRO -> new Theme(0xFF0C1C1C, 0xFF96D2CE, 0xFFD8F4F2, 0xFF6AB0AC, 0xFFF0FFFE, Motif.MIST);
            case GYOMEI ->   new Theme(0xFF141210, 0xFF8A7A64, 0xFFB8AA90, 0xFF5A5040, 0xFFF0E8D8, Motif.BEADS);
            case SANEMI ->   new Theme(0xFF0A1A0C, 0xFF4CAA5C, 0xFF90E0A0, 0xFF2E7A3C, 0xFFE0FFE8, Motif.WIND);
            default ->       new Theme(0xFF101418, 0xFF6A8090, 0xFFB0C8D8, 0xFF50687A, 0xFFFFFFFF, Motif.PLAIN);
        };
    }

    /**
     * An entity failing the m_6084_ check never shows a bar. A boss shows only when its kind is an
     * upper moon, and a hero slayer only when its hero has the hashira flag. Every other entity
     * returns false.
     */
    public static boolean shows(LivingEntity e) {
        if (!e.m_6084_()) return false;
        if (e instanceof BossEntity b) return b.kind().isUpperMoon();
        return e instanceof HeroSlayerEntity h && h.hero().hashira;
    }

    private BarTheme() {}
}
