package com.quavovia.data;

import com.quavovia.capability.SlayerData;
import com.quavovia.npc.NpcEntity;
import com.quavovia.npc.SlayerNpcEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;

/**
 * Character stat rules: allocation, point rewards and the effects each level grants.
 *
 * <p>Stat effects are applied as ambient, particle-free effects, and only effects of
 * that kind are replaced or removed here, so effects from other sources are left
 * alone. Vitality uses a max-health modifier of its own instead of an effect.
 */
public final class StatLogic {
    /** Kills between points. */
    public static final int KILLS_PER_REWARD = 10;

    /**
     * Points granted every KILLS_PER_REWARD qualifying kills.
     */
    public static final int KILL_REWARD = 3;

    /** What a quest is worth. */
    public static final int QUEST_REWARD = 30;

    /** A granted effect lasts this long and is kept renewed while the stat is held. */
    public static final int EFFECT_TICKS = 400;

    /**
     * Shortest a cooldown may be bought down to, so no amount of Focus leaves a
     * technique usable every tick.
     */
    public static final int MIN_COOLDOWN = 10;

    /** Stable identity of the Vitality modifier, so it can be found and replaced. */
    private static final UUID VITALITY_ID = UUID.fromString("6b1f3e9a-5c2d-4f7e-9a41-2d8c0e7b5f13");

    private StatLogic() {
    }

    /** The level a single stat is at. */
    public static int level(SlayerData d, Stat s) {
        return d.statLevel(s);
    }

    /** Bonus granted by Strength: 3 per level. */
    public static float strengthBonus(SlayerData d) {
        return 3.0F * d.statLevel(Stat.STRENGTH);
    }

    /**
     * Shortens a cooldown by 10 ticks per Focus level, never below
     * {@link #MIN_COOLDOWN} (or the cooldown itself, if that is shorter).
     */
    public static int formCooldown(SlayerData d, int cooldown) {
        // Example: cooldown 100 at Focus 3 gives 70; at Focus 10 it floors at 10; a cooldown of 6
        // stays 6.
        return Math.max(Math.min(cooldown, MIN_COOLDOWN), cooldown - 10 * d.statLevel(Stat.FOCUS));
    }

    /** Why a spend was refused, so the screen can say which. */
    public enum Result {
        OK,
        NO_POINTS,
        MAXED,
        NOT_ALLOWED
    }

    // ---- Allocation --------------------------------------------------------

    /** Spends one point on {@code s}. */
    public static Result allocate(ServerPlayer p, SlayerData d, Stat s) {
        // Refusals are checked in this order, so a player with no side hears NOT_ALLOWED even with
        // no points.
        if (!d.isSlayer() && !d.isDemon()) {
            return Result.NOT_ALLOWED;
        }
        if (d.statPoints() <= 0) {
            return Result.NO_POINTS;
        }
        // The cap is on points held in the stat, not on its level.
        if (d.stat(s) >= Stat.MAX) {
            return Result.MAXED;
        }
        int before = d.statLevel(s);
        d.setStatPoints(d.statPoints() - 1);
        d.setStat(s, d.stat(s) + 1);
        apply(p, d);
        // Play a sound when a level is actually bought, which for most spends it is not.
        if (d.statLevel(s) > before) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12275_,
                    SoundSource.PLAYERS, 0.6f, 1.4f);
        }
        return Result.OK;
    }

    /** Puts every point back. @return how many were returned. */
    public static int reset(ServerPlayer p, SlayerData d) {
        // Refunds what spentStatPoints reports, so it must be read before the stats are zeroed.
        int refund = d.spentStatPoints();
        for (Stat s : Stat.values()) {
            d.setStat(s, 0);
        }
        d.setStatPoints(d.statPoints() + refund);
        // Levels are gone, so the effects that were levels must be too.
        clearEffect(p, MobEffects.f_19600_);
        clearEffect(p, MobEffects.f_19596_);
        apply(p, d);
        return refund;
    }

    // ---- Points ------------------------------------------------------------

    /**
     * Did this kill count toward a kill reward?
     *
     * <p>A slayer earns kills on demons alone; a demon earns them on players,
     * villagers and the mod's NPCs. Other mobs count for neither side.
     */
    public static boolean counts(SlayerData d, LivingEntity victim) {
        if (d.isSlayer()) {
            // Through ModTags.isDemon, so demon players count as slayer kills too.
            return ModTags.isDemon(victim);
        }
        if (d.isDemon()) {
            return victim instanceof Player
                    || victim instanceof AbstractVillager
                    || victim instanceof NpcEntity
                    || victim instanceof SlayerNpcEntity;
        }
        return false;
    }

    /**
     * Counts a qualifying kill, and grants {@link #KILL_REWARD} points every
     * {@link #KILLS_PER_REWARD} kills.
     */
    public static void onKill(ServerPlayer p, SlayerData d, LivingEntity victim) {
        if (!counts(d, victim)) {
            return;
        }
        d.setStatKills(d.statKills() + 1);
        // Rewards land on the 10th, 20th, 30th kill and so on; kills in between only raise the
        // counter.
        if (d.statKills() % KILLS_PER_REWARD == 0) {
            grant(p, d, KILL_REWARD);
        }
    }

    /** A quest pays more than a kill does. */
    public static void questReward(ServerPlayer p, SlayerData d) {
        grant(p, d, QUEST_REWARD);
    }

    /** Pays out, and says so in a message and a sound. */
    public static void grant(ServerPlayer p, SlayerData d, int points) {
        d.setStatPoints(d.statPoints() + points);
        p.m_5661_(Component.m_237110_("message.quavovia.stat_points",
                        points, d.statPoints()).m_130940_(ChatFormatting.GOLD), false);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11871_,
                SoundSource.PLAYERS, 0.8f, 0.8f);
    }

    // ---- The effect of a level ---------------------------------------------

    /** Reapplies the stat effects once every 20 ticks. */
    public static void tick(ServerPlayer p, SlayerData d) {
        // The 20-tick spacing sits well inside the 200-tick refresh window in keep(), so an effect
        // never lapses while the stat is held.
        if (p.f_19797_ % 20 != 0) {
            return;
        }
        apply(p, d);
    }

    /** Brings every stat's effect back in line with the levels held. */
    public static void apply(ServerPlayer p, SlayerData d) {
        keep(p, MobEffects.f_19600_, d.statLevel(Stat.STRENGTH));
        keep(p, MobEffects.f_19596_, d.statLevel(Stat.AGILITY));

        // Vitality is not an effect: it rides on a max-health modifier of its own.
        AttributeInstance hp = p.m_21051_(Attributes.f_22276_);
        if (hp != null) {
            // 10 max health per Vitality level; level 0 leaves no modifier at all.
            double want = 10.0 * d.statLevel(Stat.VITALITY);
            AttributeModifier cur = hp.m_22111_(VITALITY_ID);
            // The modifier is rebuilt only when the wanted amount differs, so the usual tick does
            // nothing here.
            if (cur == null || cur.m_22218_() != want) {
                hp.m_22120_(VITALITY_ID);
                if (want > 0) {
                    hp.m_22125_(new AttributeModifier(VITALITY_ID, "quavovia vitality",
                            want, AttributeModifier.Operation.ADDITION));
                }
                // A max that shrinks strands the health bar above its own full.
                if (p.m_21223_() > p.m_21233_()) {
                    p.m_21153_(p.m_21233_());
                }
            }
        }
    }

    /**
     * Holds the effect at the amplifier that {@code level} asks for, replacing a
     * present effect only when it is ours or weaker.
     */
    private static void keep(Player p, MobEffect effect, int level) {
        MobEffectInstance cur = p.m_21124_(effect);
        // Level 0 strips only our own effect; one from another source stays.
        if (level <= 0) {
            clearEffect(p, effect);
            return;
        }
        // Level 1 is amplifier 0.
        int amp = level - 1;
        if (cur != null && cur.m_19571_() && !cur.m_19572_() && cur.m_19564_() != amp) {
            // Ours but mis-levelled: start again at the right strength.
            p.m_21195_(effect);
            cur = null;
        }
        // A stronger effect, or an equal one with time to spare, is left alone.
        if (cur != null && (cur.m_19564_() > amp || cur.m_19564_() == amp && cur.m_19557_() > 200)) {
            return;
        }
        // Ambient and without particles, which is how keep() and clearEffect() later recognise the
        // effect as ours.
        p.m_7292_(new MobEffectInstance(effect, EFFECT_TICKS, amp, true, false, true));
    }

    /** Takes off an effect only while it is still one of ours. */
    private static void clearEffect(Player p, MobEffect effect) {
        MobEffectInstance cur = p.m_21124_(effect);
        if (cur != null && cur.m_19571_() && !cur.m_19572_()) {
            p.m_21195_(effect);
        }
    }
}
