/*
 * Holds the rules for demon players: joining the faction, rank and kill-point scaling, per-tick
 * upkeep, incoming damage, blood regeneration and sunlight. tick refills breath on every call and
 * hands off to secondTick when f_19797_ is a multiple of 20, for sun burn, wisteria, hunger and
 * effects. onKill adds feedPoints, then compares unlockedCount and rank against their earlier
 * values to announce new skills and rank-ups, and both paths end in applyHealth. regenPulse is
 * throttled through the static LAST_REGEN map, checks regenBlock first and pays REGEN_COST out of
 * breath.
 */
package com.quavovia.demon;

import com.quavovia.block.WisteriaHelper;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Faction;
import com.quavovia.data.ModTags;
import com.quavovia.data.Stat;
import com.quavovia.data.StatLogic;
import com.quavovia.entity.DemonEntity;
import com.quavovia.event.CombatEvents;
import com.quavovia.form.SlayerAbilities;
import com.quavovia.npc.NpcEntity;
import com.quavovia.npc.SmithLogic;
import com.quavovia.registry.ModDimensions;
import com.quavovia.registry.ModEffects;
import com.quavovia.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public final class DemonLogic {

    /**
     * Kill points needed for each blood art skill, by index. The values must stay ascending,
     * because unlockedCount stops at the first unmet entry. Index 3 is the LOWER_6 rank threshold
     * of 80.
     */
    public static final int[] UNLOCK_POINTS = {0, 10, 30, DemonRank.LOWER_6.points(), 150, 230, 300, 380, 500, 650, 820, 1000};
    public static final float SUN_DAMAGE = 5.0f;
    public static final int NICHIRIN_NO_REGEN = 100;
    public static final float TOUGHNESS = 0.7f;
    /**
     * Breath spent per regen pulse; regenBlock refuses regen when breath is below this amount.
     */
    public static final float REGEN_COST = 2.5f;
    public static final float REGEN_HEAL_NIGHT = 0.8f;
    public static final float REGEN_HEAL_DAY = 0.4f;


    /**
     * False for non-players and for players whose capability does not resolve.
     */
    public static boolean isDemonPlayer(@Nullable Entity e) {
        if (e instanceof Player p) {
            SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
            return d != null && d.isDemon();
        }
        return false;
    }


    /**
     * Only a player with no faction can become a demon, and the art starts as null; rng is not
     * used here.
     */
    public static boolean applyChoice(SlayerData data, RandomSource rng) {
        if (data.faction() != Faction.NONE) return false;
        setDemon(data, null);
        return true;
    }

    /**
     * Uniform pick over every BloodArt constant.
     */
    public static BloodArt randomArt(RandomSource rng) {
        BloodArt[] all = BloodArt.values();
        return all[rng.m_188503_(all.length)];
    }

    /**
     * Clears family, breathing and selected form, then recomputes stats before filling breath, so
     * breath reaches the new maxBreath.
     */
    public static void setDemon(SlayerData data, @Nullable BloodArt art) {
        data.setFaction(Faction.DEMON);
        data.setFamily(null);
        data.setBreathing(null);
        data.setBloodArt(art);
        data.setSelectedForm(0);
        data.recomputeStats();
        data.setBreath(data.maxBreath());
    }

    /**
     * Forces night in the level from m_129783_, plays effects, announces the art if one is set and
     * reapplies rank health.
     */
    public static void onBecameDemon(ServerPlayer player, SlayerData data) {
        makeNight(player.f_8924_.m_129783_());
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 0.6f, 1.4f);
        level.m_8767_(ParticleTypes.f_123784_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                80, 0.6, 1.0, 0.6, 0.02);
        player.m_213846_(Component.m_237115_("message.quavovia.became_demon")
                .m_130940_(ChatFormatting.DARK_RED));
        if (data.bloodArt() != null) {
            player.m_213846_(Component.m_237110_("message.quavovia.art_revealed",
                    Component.m_237115_(data.bloodArt().translationKey()).m_130940_(ChatFormatting.RED)));
        }
        applyHealth(player, data);
    }


    /**
     * Moves the day time forward to 13000 of the current or next day unless it already lies in
     * 13000..22999. Example: t=30000 gives inDay 6000 and target 37000, while inDay 23500 jumps to
     * 13000 of the following day.
     */
    public static void makeNight(ServerLevel overworld) {
        long t = overworld.m_46468_();
        // floorMod keeps inDay within 0..23999 even when the time is negative.
        long inDay = Math.floorMod(t, 24000L);
        if (inDay >= 13000L && inDay < 23000L) return;
        long target = t - inDay + 13000L;
        if (inDay >= 23000L) target += 24000L;
        overworld.m_8615_(target);
    }

    /**
     * Uses the same 13000..22999 window as makeNight, read from the given dayTime.
     */
    public static boolean isNight(ServerLevel level, long dayTime) {
        long inDay = Math.floorMod(dayTime, 24000L);
        return inDay >= 13000L && inDay < 23000L;
    }


    public static DemonRank rank(SlayerData data) {
        return DemonRank.of(data.killPoints());
    }

    /**
     * Example: 100 kill points with no strength bonus gives 6 + 5 + LOWER_6 tier 1 × 0.5 = 11.5;
     * the kill-point term stops growing at 6 from 120 points on.
     */
    public static float baseDamage(SlayerData data) {
        return 6.0f
                + Math.min(6, data.killPoints() / 20)
                + rank(data).tier() * 0.5f
                + StatLogic.strengthBonus(data);
    }

    /**
     * Example: 100 points gives 100 + 100 + 1 × 10 = 210; the kill-point term caps at 100.
     */
    public static float maxBlood(int killPoints) {
        return 100.0f + Math.min(100, killPoints) + DemonRank.of(killPoints).tier() * 10.0f;
    }

    /**
     * Gives two health per full 25 points up to 10, plus 4 for a lower moon or 10 for an upper
     * moon; 100 points gives 8 + 4 = 12.
     */
    public static double bonusHealth(SlayerData data) {
        DemonRank r = rank(data);
        return Math.min(10, (data.killPoints() / 25) * 2)
                + (r.isUpperMoon() ? 10 : r.isLowerMoon() ? 4 : 0);
    }

    /**
     * Two percent per tier, from 0 for DEMON up to 0.24 for UPPER_1.
     */
    public static float damageReduction(DemonRank r) { return r.tier() * 0.02f; }

    public static Component rankName(DemonRank r) {
        return r.isKizuki()
                ? Component.m_237110_(
                        r.isUpperMoon() ? "demon_rank.quavovia.upper" : "demon_rank.quavovia.lower",
                        r.moonNumber())
                : Component.m_237115_("demon_rank.quavovia.demon");
    }

    /**
     * Does nothing unless the rank rose since before. The biwa is given only on the step into the
     * Kizuki ranks, not on later moon promotions.
     */
    public static void checkRankUp(ServerPlayer player, SlayerData data, DemonRank before) {
        DemonRank now = rank(data);
        if (now.ordinal() <= before.ordinal()) return;

        player.m_213846_(Component.m_237110_(
                        "message.quavovia.demon_rank_up", rankName(now))
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12554_, SoundSource.PLAYERS, 0.8f, 0.6f);
        player.m_284548_().m_8767_(ParticleTypes.f_123784_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.5, 1.0, 0.5, 0.02);
        if (now.isKizuki() && !before.isKizuki()) {
            giveBiwa(player);
            player.m_213846_(Component.m_237115_("message.quavovia.biwa_given")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        applyHealth(player, data);
    }

    /**
     * Gives a biwa only if none is already in f_35974_, so repeated calls do not add copies there.
     */
    public static void giveBiwa(ServerPlayer player) {
        Item biwa = ModItems.BIWA.get();
        if (player.m_150109_().f_35974_.stream().noneMatch(s -> s.m_150930_(biwa))) {
            SmithLogic.giveOrDrop(player, new ItemStack(biwa));
        }
    }

    /**
     * Counts the leading thresholds met, capped by both the art's skill count and the length of
     * UNLOCK_POINTS; 35 points opens 3 skills, and no art means 0.
     */
    public static int unlockedCount(SlayerData data) {
        BloodArt art = data.bloodArt();
        if (art == null) return 0;
        int n = 0;
        while (n < art.skills().size() && n < UNLOCK_POINTS.length
                && data.killPoints() >= UNLOCK_POINTS[n]) n++;
        return n;
    }

    public static void applyHealth(ServerPlayer player, SlayerData data) {
        CombatEvents.applyRankHealth(player, data);
    }


    public static void tick(ServerPlayer player, SlayerData data) {

        long now = player.m_9236_().m_46467_();
        boolean night = !player.m_9236_().m_46461_();

        // Breath refills faster at night, 0.30 instead of 0.12 per call, plus the BREATH stat
        // level divided by 20.
        if (data.breath() < data.maxBreath()) {
            data.regen((night ? 0.30f : 0.12f)
                    + data.statLevel(Stat.BREATH) / 20.0f);
        }

        // SHADOW gets its tick on every call, before the once-per-second gate below.
        if (data.bloodArt() == BloodArt.SHADOW) HairoArts.tick(player);

        if (player.f_19797_ % 20 != 0) return;
        secondTick(player, data, now, night);
    }

    /**
     * Nichirin damage that is not in the absolute tag blocks regeneration for 100 ticks, or 300 if
     * the attacker's held weapon counts as a red blade, and takes only the rank reduction. Other
     * damage takes the rank reduction and, unless it is absolute, of type f_268515_ or in tag
     * f_268745_, a further 0.7 factor. For 10 damage at tier 1 this gives 9.8 for nichirin and
     * special types and 6.86 for ordinary sources.
     */
    public static float adjustIncoming(Player victim, SlayerData d,
                                       DamageSource src, float amount) {
        boolean absolute = src.m_269533_(DamageTypeTags.f_268738_);
        boolean nichirin = !absolute && DemonEntity.canBeSlainBy(src);
        if (nichirin) {
            long until = victim.m_9236_().m_46467_() + 100L;
            if (src.m_7639_() instanceof Player atk
                    && SlayerAbilities.isRedBlade(atk, atk.m_21205_()))
                until += 200L;
            d.setNoRegenUntil(until);
            return amount * (1.0f - damageReduction(rank(d)));
        }
        boolean special = absolute
                || src.m_276093_(DamageTypes.f_268515_)
                || src.m_269533_(DamageTypeTags.f_268745_);
        float reduced = amount * (1.0f - damageReduction(rank(d)));
        return special ? reduced : reduced * 0.7f;
    }

    /**
     * Game time of each player's last regen pulse, keyed by UUID.
     */
    private static final Map<UUID, Long> LAST_REGEN = new ConcurrentHashMap<>();

    /**
     * Refuses pulses less than 3 ticks apart unless game time went backwards. The timer is stamped
     * only after regenBlock passes and breath is paid, so a refused pulse does not delay the next
     * one. Each pulse heals 0.8 at night or 0.4 by day, plus the FOCUS stat level.
     */
    public static boolean regenPulse(ServerPlayer player, SlayerData d) {
        if (d == null || !d.isDemon()) return false;
        long now = player.m_9236_().m_46467_();
        Long last = LAST_REGEN.get(player.m_20148_());
        if (last != null && now - last < 3 && now >= last) return false;

        if (regenBlock(player, d) != null) return false;
        if (!d.consumeBreath(REGEN_COST)) return false;
        LAST_REGEN.put(player.m_20148_(), now);
        boolean night = !player.m_9236_().m_46461_();
        player.m_5634_((night ? REGEN_HEAL_NIGHT : REGEN_HEAL_DAY)
                + d.statLevel(Stat.FOCUS));

        ServerLevel level = player.m_284548_();
        level.m_8767_(new DustParticleOptions(
                new Vector3f(0.6f, 0.020f, 0.05f), 1.2f), player.m_20185_(),
                player.m_20186_() + 1.0, player.m_20189_(), 10, 0.35, 0.55, 0.35, 0.0);
        level.m_8767_(ParticleTypes.f_123784_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 4, 0.3, 0.5, 0.3, 0.01);
        // The sound plays only on pulses that land on a game time divisible by 12.
        if (now % 12 == 0) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12470_,
                    SoundSource.PLAYERS, 0.4f, 0.6f);
        }
        return true;
    }

    @Nullable
    public static String regenBlock(ServerPlayer player, SlayerData d) {
        if (player.m_21223_() >= player.m_21233_()) return "message.quavovia.regen_full";
        if (inSunlight(player)) return "message.quavovia.regen_sun";
        if (player.m_21023_(ModEffects.WISTERIA_POISON.get()))
            return "message.quavovia.regen_wisteria";
        if (player.m_9236_().m_46467_() < d.noRegenUntil()) return "message.quavovia.regen_wounded";
        if (d.breath() < REGEN_COST) return "message.quavovia.regen_no_blood";
        return null;
    }

    /**
     * Clears the pulse timer so the next regenPulse is not throttled.
     */
    public static void resetRegenTimer(ServerPlayer player) {
        LAST_REGEN.remove(player.m_20148_());
    }

    /**
     * Sunlight ends the method early after the burn, so no other upkeep applies during that
     * second.
     */
    public static void secondTick(ServerPlayer player, SlayerData data, long now, boolean night) {
        ServerLevel level = player.m_284548_();

        if (inSunlight(player)) {
            // Sets fire, zeroes f_19802_ and then deals SUN_DAMAGE on each call made while in
            // sunlight.
            player.m_20254_(2);
            player.f_19802_ = 0;
            player.m_6469_(player.m_269291_().m_269425_(), SUN_DAMAGE);
            level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 8, 0.3, 0.5, 0.3, 0.02);
            player.m_5661_(Component.m_237115_("message.quavovia.sun_burn")
                    .m_130940_(ChatFormatting.GOLD), true);
            return;
        }

        // Dropping below y 8 in the Infinity Castle dimension sends the player to
        // InfinityCastle.toStage.
        if (level.m_46472_() == ModDimensions.INFINITY_CASTLE
                && player.m_20186_() < 8.0) {
            InfinityCastle.toStage(player);
        }

        // Wisteria within 3 blocks applies a 40-tick effect at amplifier 1 and 1 damage, except
        // when m_7500_ is true.
        if (WisteriaHelper.findNear(level, player.m_20183_(), 3) != null
                && !player.m_7500_()) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_, 40, 1, false, false, true));
            player.m_6469_(player.m_269291_().m_269425_(), 1.0f);
        }

        // The hunger values are pinned to 17 and 0 on every call.
        player.m_36324_().m_38705_(17);
        player.m_36324_().m_38717_(0);

        MobEffectInstance nv = player.m_21124_(MobEffects.f_19611_);
        // The effect is reset to 400 ticks whenever it is missing or below 240, so with one call
        // every 20 ticks it never runs out.
        if (nv == null || nv.m_19557_() < 240) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_, 400, 0, true, false, false));
        }
        // The night effect lasts 40 ticks and is renewed every 20, so it lapses soon after night
        // ends.
        if (night) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19600_, 40, 0, true, false, false));
        }

    }

    /**
     * The demon check comes first, so a demon player yields 0 rather than 10; villagers and
     * NpcEntity give 3, and anything else gives 1.
     */
    public static int feedPoints(LivingEntity victim) {
        if (ModTags.isDemon(victim)) return 0;
        if (victim instanceof Player) return 10;
        if (victim instanceof AbstractVillager
                || victim instanceof NpcEntity) return 3;
        return 1;
    }

    public static void onKill(ServerPlayer player, SlayerData data, LivingEntity victim) {
        int pts = feedPoints(victim);
        if (pts <= 0) return;
        // Unlock count and rank are read before the points are added, so the changes can be
        // detected. A player kill worth 10 points heals min(8, 20) = 8 and passes 50 to regen.
        int before = unlockedCount(data);
        DemonRank beforeRank = rank(data);
        data.setKillPoints(data.killPoints() + pts);

        player.m_5634_(Math.min(8f, 2f * pts));
        data.regen(5f * pts);

        // Announces only the newest skill, even if one kill opens more than one.
        if (unlockedCount(data) > before) {
            DemonSkill s = data.bloodArt().skill(unlockedCount(data) - 1);
            if (s != null) {
                player.m_213846_(Component.m_237110_("message.quavovia.art_unlocked",
                        Component.m_237115_(data.bloodArt().skillKey(s))).m_130940_(ChatFormatting.RED));
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 0.6f);
            }
        }
        // Health is reapplied even without a rank change, since kill points alone raise
        // bonusHealth.
        applyHealth(player, data);
        checkRankUp(player, data, beforeRank);
    }


    /**
     * Returns false when m_7500_ or m_5833_ is true, when the eye block fails m_45527_, or when
     * m_20071_ is true. Otherwise YOKO_MOUNTAIN always counts as sunlight, and elsewhere both
     * f_223549_ and m_46461_ must hold.
     */
    public static boolean inSunlight(Player p) {
        if (p.m_7500_() || p.m_5833_()) return false;
        BlockPos eyes = BlockPos.m_274561_(p.m_20185_(), p.m_20188_(), p.m_20189_());
        if (!p.m_9236_().m_45527_(eyes)) return false;
        if (p.m_20071_()) return false;
        if (p.m_9236_().m_46472_() == ModDimensions.YOKO_MOUNTAIN) return true;
        return p.m_9236_().m_6042_().f_223549_() && p.m_9236_().m_46461_();
    }

    private DemonLogic() {}
}
