package com.quavovia.demon;

import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Demon Hairo, a shadow user.
 *
 * <ul>
 *   <li>1 — <b>Shadow Wolves</b>: opens a shadow pool at the aimed point,
 *       damages everything on it and summons three shadow wolves; any
 *       previous pack is removed first.</li>
 *   <li>2 — <b>War Wolf</b> (ult): for 20 seconds Hairo gains strength,
 *       speed, resistance and regeneration, and his basic claw reaches
 *       farther and hits harder.</li>
 * </ul>
 */
public final class HairoArts {

    /**
     * Every hit from these arts is dealt as SHADOW.
     */
    private static final BloodArt ART = BloodArt.SHADOW;

    /** Number of shadow wolves summoned. */
    public static final int WOLVES = 3;
    /** War-Wolf duration (20 s). */
    public static final int WAR_TICKS = 400;

    private HairoArts() {}

    /** player uuid → game time at which War-Wolf ends. */
    private static final Map<UUID, Long> WAR_UNTIL = new ConcurrentHashMap<>();

    /**
     * Drops War-Wolf state for all players at once.
     */
    public static void clearSession() {
        WAR_UNTIL.clear();
    }

    public static boolean perform(ServerPlayer p, DemonSkill skill, float damage) {
        switch (skill.number()) {
            case 1 -> shadowWolves(p, skill, damage);
            case 2 -> warwolf(p);
            default -> { return false; }
        }
        return true;
    }

    /** Is this player currently a War Wolf? */
    public static boolean inWarwolf(ServerPlayer p) {
        Long until = WAR_UNTIL.get(p.m_20148_());
        // Expiry is decided only by comparing against the current game time, so a stale entry
        // reads as inactive.
        return until != null && p.m_9236_().m_46467_() < until;
    }

    /**
     * Basic: claw swipe over a wide cone, reaching 3.4 blocks
     * (4.8 with extra damage and a second arc in the War-Wolf form).
     */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        boolean war = inWarwolf(p);
        double reach = war ? 4.8 : 3.4;
        Vec3 chest = p.m_20182_().m_82520_(0, 1.1, 0);
        Vec3 flat = DemonArtExecutor.flatLook(p);
        float yaw = SlashFx.yawOf(flat);
        // A random side is chosen for the swipe. The War-Wolf second arc uses the opposite side.
        boolean rev = p.m_217043_().m_188499_();
        // The slash origin is pulled 0.3 back from the chest along the flat look.
        SlashFx.shadowSlash(level, chest.m_82546_(flat.m_82490_(0.3)), yaw, 0,
                rev ? 35 : -35, reach, war ? 0.8 : 0.5, 70, 8, rev);
        if (war) {
            // Second claw arc in the opposite direction
            SlashFx.shadowSlash(level, chest.m_82546_(flat.m_82490_(0.3)), yaw, 0,
                    rev ? -20 : 20, reach * 0.8, 0.5, 60, 7, !rev);
        }
        int hits = 0;
        for (LivingEntity e : DemonArtExecutor.inCone(p, chest, reach, 70)) {
            // War-Wolf hits deal 1.5× damage and use the longer reach for the cone check.
            DemonArtExecutor.hit(p, ART, e, war ? damage * 1.5f : damage);
            hits++;
        }
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 0.6f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_144212_, SoundSource.PLAYERS, 0.6f, 0.7f);
        return hits;
    }

    /** skill 1 — Shadow Wolves: shadow pool at the aimed point → three wolves. */
    private static void shadowWolves(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // Remove any previous pack
        for (ShadowWolfEntity old : ownedWolves(p)) old.vanish(level);

        Vec3 pool = DemonArtExecutor.aimPoint(p, s.a());
        SlashFx.shadow(level, pool, s.b(), 2.0, 26, false, 22);
        SlashFx.shadow(level, pool, s.b() * 0.7, 2.6, 14, true, 16);
        // Damage is checked 0.8 above the pool point, with radius s.b().
        for (LivingEntity e : DemonArtExecutor.around(p, pool.m_82520_(0, 0.8, 0), s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
        }
        // Wolves spawn in a ring around the pool
        float wolfDamage = Math.max(4f, damage * 0.55f);
        for (int i = 0; i < WOLVES; i++) {
            ShadowWolfEntity w = ModEntities.SHADOW_WOLF.get().m_20615_(level);
            // If creation returns null, that wolf is skipped, so fewer than WOLVES can spawn.
            if (w == null) continue;
            // Wolves sit 1.2 from the pool, 120° apart, with a small random offset.
            double ang = Math.PI * 2 * i / WOLVES + p.m_217043_().m_188500_() * 0.5;
            Vec3 at = pool.m_82520_(Math.cos(ang) * 1.2, 0, Math.sin(ang) * 1.2);
            w.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, p.m_146908_() + (float) Math.toDegrees(ang) * 0.2f, 0f);
            w.bind(p, wolfDamage, 600);
            level.m_7967_(w);
        }
        level.m_6263_(null, pool.f_82479_, pool.f_82480_, pool.f_82481_, SoundEvents.f_12619_,
                SoundSource.PLAYERS, 1.2f, 0.6f);
        level.m_6263_(null, pool.f_82479_, pool.f_82480_, pool.f_82481_, SoundEvents.f_12620_,
                SoundSource.PLAYERS, 0.8f, 0.7f);
        level.m_6263_(null, pool.f_82479_, pool.f_82480_, pool.f_82481_, SoundEvents.f_215750_,
                SoundSource.PLAYERS, 0.4f, 0.6f);
    }

    /** skill 2 (ult) — War Wolf: the full transformation for 20 s. */
    private static void warwolf(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // The end time is written before the effects are applied. The effects use the same
        // WAR_TICKS, so both end together.
        WAR_UNTIL.put(p.m_20148_(), level.m_46467_() + WAR_TICKS);
        // Strength, speed, resistance and regeneration for the whole duration
        p.m_7292_(new MobEffectInstance(MobEffects.f_19600_, WAR_TICKS, 1, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, WAR_TICKS, 1, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, WAR_TICKS, 1, false, true, true));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19605_, WAR_TICKS, 0, false, true, true));
        SlashFx.shadow(level, p.m_20182_(), 1.0, 2.8, 30, false, 20);
        SlashFx.shadow(level, p.m_20182_(), 1.4, 2.0, 18, true, 14);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12619_,
                SoundSource.PLAYERS, 1.4f, 0.45f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215769_,
                SoundSource.PLAYERS, 0.35f, 1.3f);
    }

    /** Every 3 ticks: shadow wisps around a player in the War-Wolf form. */
    public static void tick(ServerPlayer p) {
        // The cheap modulo check runs before the map lookup. Wisps appear only on ticks where
        // f_19797_ is a multiple of 3.
        if (p.f_19797_ % 3 != 0) return;
        if (!inWarwolf(p)) return;
        ServerLevel level = p.m_284548_();
        SlashFx.shadow(level, p.m_20182_(), 0.55, 2.2, 10, false, 5);
    }

    /** Shadow wolves owned by this player within 96 blocks. */
    public static List<ShadowWolfEntity> ownedWolves(ServerPlayer p) {
        // Wolves are matched by owner UUID inside a box grown 96 blocks around the player's block
        // position.
        return p.m_284548_().m_6443_(ShadowWolfEntity.class,
                new AABB(p.m_20183_()).m_82400_(96),
                w -> p.m_20148_().equals(w.m_21805_()));
    }

    /** Ends the War-Wolf form for this player. */
    public static void reset(ServerPlayer p) {
        // Only the timer is cleared. Effects already applied keep their remaining duration.
        WAR_UNTIL.remove(p.m_20148_());
    }
}
