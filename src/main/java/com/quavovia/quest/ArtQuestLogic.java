/*
 * Runs the art-quest state machine for demon players. talk wraps process with chat, sound,
 * particles and a network sync, while process moves a player from starting a quest, through kill
 * and item checks, to consuming items and granting the art via grant. onKill advances kill
 * progress stored in SlayerData under each requirement's index, with matches deciding whether a
 * victim fits a Target. A quest is active while SlayerData.artQuest() holds its id, and the id is
 * cleared to an empty string once the art is learned.
 */
package com.quavovia.quest;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.BloodArt;
import com.quavovia.network.ModNetwork;
import com.quavovia.npc.HeroSlayerEntity;
import com.quavovia.npc.MasterEntity;
import com.quavovia.npc.QuestGiverEntity;
import com.quavovia.npc.SlayerNpcEntity;
import com.quavovia.registry.ModEntities;
import com.quavovia.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Earn an art through a personal mission: kill specific types and hand in required items.
 * On completing it, the player learns the quest's art.
 */
public final class ArtQuestLogic {

    public enum Result {
        NOT_DEMON, HAS_ART, STARTED, SWITCHED, IN_PROGRESS, MISSING_ITEMS, LEARNED
    }

    /** The player talked to a giver regarding an art. Informs the player, syncs and returns the result. */
    public static Result talk(ServerPlayer p, ArtQuest q) {
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        Result r = process(p, d, q);
        switch (r) {
            case STARTED, SWITCHED -> {
                p.m_213846_(Component.m_237110_("message.quavovia.artquest_started",
                        Component.m_237115_(q.art.translationKey())).m_130940_(ChatFormatting.DARK_RED));
                p.m_9236_().m_5594_(null, p.m_20183_(),
                        SoundEvents.f_144212_, SoundSource.PLAYERS, 1.0f, 0.7f);
            }
            case LEARNED -> {
                // Announce the new art with messages, a sound and particles
                p.m_213846_(Component.m_237110_("message.quavovia.artquest_learned",
                        Component.m_237115_(q.art.translationKey()))
                        .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
                p.m_213846_(Component.m_237110_("message.quavovia.art_revealed",
                        Component.m_237115_(q.art.translationKey()).m_130940_(ChatFormatting.RED)));
                p.m_9236_().m_5594_(null, p.m_20183_(),
                        SoundEvents.f_12563_, SoundSource.PLAYERS, 0.5f, 1.5f);
                p.m_284548_().m_8767_(ParticleTypes.f_123784_,
                        p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 80, 0.6, 1.0, 0.6, 0.02);
            }
            case MISSING_ITEMS -> p.m_213846_(
                    Component.m_237115_("message.quavovia.artquest_missing")
                            .m_130940_(ChatFormatting.GRAY));
            // NOT_DEMON, HAS_ART, STARTED's silent cousins IN_PROGRESS and the rest send nothing
            // here, yet the sync below still runs for every result.
            default -> {}
        }
        ModNetwork.sync(p);
        return r;
    }

    /** The same state machine as `talk` without any feedback or sync. */
    public static Result process(Player p, @Nullable SlayerData d, ArtQuest q) {
        // Each check returns early in a fixed order, so items are consumed only once the player is
        // a demon without an art, the quest is the active one and every kill count is met.
        if (d == null || !d.isDemon()) return Result.NOT_DEMON;
        if (d.bloodArt() != null) return Result.HAS_ART;
        // Talking about a quest that is not the active one only records it and returns, so the
        // checks below need a second talk.
        if (!q.id().equals(d.artQuest())) {
            // If a different art quest is in progress, it's replaced with this one
            boolean had = ArtQuest.byId(d.artQuest()) != null;
            d.setArtQuest(q.id());
            return had ? Result.SWITCHED : Result.STARTED;
        }
        if (!killsDone(d, q)) return Result.IN_PROGRESS;
        // Items are verified as a whole before anything is taken, so a failing check leaves the
        // inventory untouched.
        if (!itemsReady(p.m_150109_(), q)) return Result.MISSING_ITEMS;
        // everything ready: consume the items and learn the art
        for (ArtQuest.Req r : q.reqs) {
            // Each item requirement is taken in full because itemsReady has just confirmed the
            // counts; e.g. DAKI with 34 of its item loses 30 and keeps 4.
            if (!r.isKill()) take(p.m_150109_(), r.item().get(), r.count());
        }
        grant(d, q.art);
        // Clearing the id makes ArtQuest.byId return null, which stops onKill from counting
        // further kills.
        d.setArtQuest("");
        return Result.LEARNED;
    }

    /** Sets the art, resets the selected form and recomputes stats. */
    public static void grant(SlayerData d, BloodArt art) {
        // Stats are recomputed last so they see both the new art and the reset form index.
        d.setBloodArt(art);
        d.setSelectedForm(0);
        d.recomputeStats();
    }

    public static boolean killsDone(SlayerData d, ArtQuest q) {
        // Item requirements are skipped, so a quest with only item requirements, such as NEZUKO or
        // GYOKKO, passes at once.
        for (int i = 0; i < q.reqs.size(); i++) {
            ArtQuest.Req r = q.reqs.get(i);
            if (r.isKill() && d.artProgress(i) < r.count()) return false;
        }
        return true;
    }

    public static boolean itemsReady(Inventory inv, ArtQuest q) {
        for (ArtQuest.Req r : q.reqs) {
            if (!r.isKill() && count(inv, r.item().get()) < r.count()) return false;
        }
        return true;
    }

    public static int count(Inventory inv, Item item) {
        int n = 0;
        // Totals every slot below m_6643_(), so matching stacks in separate slots add up: stacks
        // of 20 and 15 give 35.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item)) n += s.m_41613_();
        }
        return n;
    }

    static void take(Inventory inv, Item item, int n) {
        // Walks slots in order and stops once n reaches 0; needing 30 from stacks of 20 and 15
        // removes 20 then 10, leaving 5. If fewer than n exist, it empties them and returns with n
        // still above 0.
        for (int i = 0; i < inv.m_6643_() && n > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item)) {
                int k = Math.min(n, s.m_41613_());
                s.m_41774_(k);
                n -= k;
            }
        }
    }

    public static boolean matches(ArtQuest.Target t, LivingEntity victim) {
        EntityType<?> type = victim.m_6095_();
        // hero stays null for any victim that is not a HeroSlayerEntity, so TANJIRO and ZENITSU
        // can only match hero slayers.
        HeroSlayerEntity.Hero hero = (victim instanceof HeroSlayerEntity h) ? h.hero() : null;
        return switch (t) {
            case ROOKIE -> type == ModEntities.SLAYER_ROOKIE.get();
            case BREATHER -> type == ModEntities.SLAYER_BREATHER.get();
            case VETERAN -> type == ModEntities.SLAYER_VETERAN.get();
            case FEMALE -> type == ModEntities.SLAYER_FEMALE.get()
                    || hero == HeroSlayerEntity.Hero.KANAO
                    || hero == HeroSlayerEntity.Hero.SHINOBU
                    || hero == HeroSlayerEntity.Hero.MITSURI;
            case TANJIRO -> hero == HeroSlayerEntity.Hero.TANJIRO_WATER
                    || hero == HeroSlayerEntity.Hero.TANJIRO_SUN;
            case ZENITSU -> hero == HeroSlayerEntity.Hero.ZENITSU
                    || hero == HeroSlayerEntity.Hero.ZENITSU_GOD;
            case THUG -> type == ModEntities.THUG.get();
            case SAMURAI -> type == ModEntities.SAMURAI.get();
            // Slayer NPCs and players who are slayers
            case ANY_SLAYER -> victim instanceof SlayerNpcEntity
                    || (victim instanceof ServerPlayer sp
                        && ModCapabilities.get(sp).map(SlayerData::isSlayer).orElse(false));
        };
    }

    /** A demon (player) killed something: does it advance their art? Returns true when it changes. */
    public static boolean onKill(ServerPlayer p, SlayerData d, LivingEntity victim) {
        // No active quest, an unknown id or an already learned art makes every kill a no-op.
        ArtQuest q = ArtQuest.byId(d.artQuest());
        if (q == null || d.bloodArt() != null) return false;
        boolean sickle = p.m_21205_().m_150930_(ModItems.SICKLE.get());
        boolean changed = false;
        for (int i = 0; i < q.reqs.size(); i++) {
            ArtQuest.Req r = q.reqs.get(i);
            // Requirements already at their count are skipped, so progress never exceeds count.
            if (!r.isKill() || d.artProgress(i) >= r.count()) continue;
            // A single victim advances every unfinished kill requirement it matches, not just the
            // first.
            if (!matches(r.target(), victim)) continue;
            if (r.sickle() && !sickle) {
                // Right target, wrong weapon: tell the player
                p.m_5661_(Component.m_237115_("message.quavovia.artquest_need_sickle")
                        .m_130940_(ChatFormatting.GRAY), true);
                continue;
            }
            // E.g. GYUTARO: a thug killed with the sickle held raises progress at index 1, say
            // from 12 to 13.
            d.setArtProgress(i, d.artProgress(i) + 1);
            changed = true;
        }
        // The ready message needs changed, and finished requirements no longer change, so it is
        // sent once, on the kill that completes the last kill requirement.
        if (changed && killsDone(d, q)) {
            p.m_213846_(Component.m_237110_("message.quavovia.artquest_ready",
                    Component.m_237115_(q.giverKey())).m_130940_(ChatFormatting.DARK_RED));
        }
        return changed;
    }

    /** Is a quest giver of that art within 8 blocks? */
    public static boolean nearGiver(ServerPlayer p, ArtQuest q) {
        AABB box = p.m_20191_().m_82400_(8.0);
        Level level = p.m_9236_();
        // NEZUKO's giver string is not checked: any MasterEntity for which isHut holds counts as
        // its giver.
        if (q == ArtQuest.NEZUKO) {
            return !level.m_6443_(MasterEntity.class, box, MasterEntity::isHut).isEmpty();
        }
        return !level.m_6443_(QuestGiverEntity.class, box,
                g -> g.giver().equals(q.giver)).isEmpty();
    }

    private ArtQuestLogic() {}
}
