/*
 * Holds a fixed table of blood-art quests. Each constant pairs a BloodArt, the giver string of the
 * NPC that offers it, and an ordered list of Req built by kill, sickle and item. ArtQuestLogic
 * reads reqs by index, storing kill progress per index, and resolves the active quest from its
 * stored id with byId. Item requirements hold Suppliers, so the Item is looked up only when get()
 * is called.
 */
package com.quavovia.quest;

import com.quavovia.demon.BloodArt;
import com.quavovia.registry.ModItems;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Quests a demon without a blood art can take to learn a specific art:
 * kill the listed targets and hand in the listed items.
 */
public enum ArtQuest {
    RUI(BloodArt.THREAD, "web_girl",
            kill(Target.ROOKIE, 30)),
    KYOGAI(BloodArt.DRUM, "ghost",
            kill(Target.ROOKIE, 5)),
    SLASHER(BloodArt.SLASHER, "old_man",
            kill(Target.BREATHER, 5)),
    ENMU(BloodArt.SLEEP, "child",
            kill(Target.BREATHER, 15)),
    NEZUKO(BloodArt.EXPLODING_BLOOD, "urokodaki",
            item(() -> Items.f_41911_, 1)),
    DAKI(BloodArt.OBI, "lady",
            kill(Target.BREATHER, 10),
            item(() -> Items.f_42516_, 30)),
    GYUTARO(BloodArt.BLOOD_SICKLE, "orphan",
            sickle(Target.SAMURAI, 10),
            sickle(Target.THUG, 30)),
    KAIGAKU(BloodArt.BLACK_THUNDER, "kokushibo",
            kill(Target.ZENITSU, 1)),
    DOMA(BloodArt.ICE, "believer",
            kill(Target.FEMALE, 30),
            item(ModItems.RICH_BLOOD::get, 3)),
    KOKUSHIBO(BloodArt.MOON, "muzan",
            kill(Target.TANJIRO, 1),
            item(ModItems.RICH_BLOOD::get, 10)),
    NAKIME(BloodArt.BIWA, "musician",
            kill(Target.THUG, 10),
            item(ModItems.RICH_BLOOD::get, 3)),
    AKAZA(BloodArt.DESTRUCTIVE, "old_master",
            kill(Target.BREATHER, 10),
            kill(Target.TANJIRO, 1),
            item(ModItems.RICH_BLOOD::get, 3)),
    HANTENGU(BloodArt.EMOTION, "coward",
            kill(Target.ANY_SLAYER, 20),
            item(ModItems.RICH_BLOOD::get, 2)),
    GYOKKO(BloodArt.POT, "fisherman",
            item(() -> Items.f_271478_, 5),
            item(() -> Items.f_42526_, 10));

    /**
     * Equals the longest reqs list among the constants: AKAZA has three, and every other constant
     * has one or two.
     */
    public static final int MAX_REQS = 3;

    public final BloodArt art;
    /** Matches QuestGiverEntity#giver() of the NPC that hands out this quest. */
    public final String giver;
    /**
     * Order matters: index i here is the slot ArtQuestLogic uses for artProgress(i), so reordering
     * or inserting a requirement moves stored kill counts onto different requirements.
     */
    public final List<Req> reqs;

    /**
     * ArtQuestLogic.matches handles these in an exhaustive switch expression, so a new constant
     * here needs a case there to compile.
     */
    public enum Target {
        ROOKIE, BREATHER, VETERAN, FEMALE, TANJIRO, ZENITSU, THUG, SAMURAI, ANY_SLAYER;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** A kill requirement (target set, optionally sickle-only) or an item requirement (item set). */
    public record Req(@Nullable Target target, int count, boolean sickle, @Nullable Supplier<Item> item) {
        /**
         * Kill and item requirements are told apart only by target being set; the factories below
         * set target or item, never both.
         */
        public boolean isKill() {
            return target != null;
        }

        @Nullable
        public Target target() {
            return target;
        }

        @Nullable
        public Supplier<Item> item() {
            return item;
        }
    }

    static Req kill(Target t, int n) {
        return new Req(t, n, false, null);
    }

    /**
     * Like kill, but ArtQuestLogic.onKill counts the kill only while the sickle is held, as with
     * GYUTARO's requirements.
     */
    static Req sickle(Target t, int n) {
        return new Req(t, n, true, null);
    }

    static Req item(Supplier<Item> it, int n) {
        return new Req(null, n, false, it);
    }

    ArtQuest(BloodArt art, String giver, Req... reqs) {
        this.art = art;
        this.giver = giver;
        this.reqs = List.of(reqs);
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String key(String suffix) {
        // E.g. RUI.key("name") gives "artquest.quavovia.rui.name".
        return "artquest.quavovia." + id() + "." + suffix;
    }

    /**
     * E.g. DAKI gives "giver.quavovia.lady".
     */
    public String giverKey() {
        return "giver.quavovia." + giver;
    }

    @Nullable
    public static ArtQuest byId(String id) {
        // Null or empty ids give null, so an empty stored quest id reads as no active quest.
        if (id == null || id.isEmpty()) return null;
        for (ArtQuest q : values()) {
            if (q.id().equals(id)) return q;
        }
        return null;
    }

    @Nullable
    public static ArtQuest byGiver(String giver) {
        // Returns the first constant whose giver equals the argument; all givers are distinct, and
        // a null argument finds nothing.
        for (ArtQuest q : values()) {
            if (q.giver.equals(giver)) return q;
        }
        return null;
    }

    @Nullable
    public static ArtQuest byOrdinal(int i) {
        ArtQuest[] v = values();
        return i >= 0 && i < v.length ? v[i] : null;
    }
}
