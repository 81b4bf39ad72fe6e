package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rui's thread blood art: snaring threads, web cages and cutting sweeps.
 *
 * <p>Skill numbers:
 * <ol start="1">
 *   <li>Cutting Thread Cage — a web trap over the aim point that strikes, slows, then strikes again</li>
 *   <li>Murderous Eye Basket — a woven dome that captures, then contracts and pulls foes inward</li>
 *   <li>Cutting Thread Rotation — threads lashed out from behind that sweep forward along the line of sight</li>
 * </ol>
 */
public final class RuiArts {

    /** Thread red, shared by all of Rui's effects. */
    public static final int RED = -2090966;
    /**
     * Every hit from these arts is tagged with this blood art.
     */
    private static final BloodArt ART = BloodArt.THREAD;

    /** Fires one of Rui's arts. Returns true if it fired. */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        // Only skill numbers 1 to 3 fire. Any other number returns false and nothing is spawned or
        // damaged.
        switch (s.number()) {
            case 1 -> cuttingThreadCage(p, s, damage);
            case 2 -> murderousEyeBasket(p, s, damage);
            case 3 -> cuttingThreadRotation(p, s, damage);
            default -> { return false; }
        }
        return true;
    }

    // =================== BASIC — Thread Strike ===================
    /** A whipped thread flick: one quick line that strikes every foe along it. Returns the number hit. */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        // The line starts 0.25 below the eye and runs 8 blocks along the look direction. Visuals
        // start 0.4 ahead so the threads do not draw through the caster's own view.
        Vec3 from = p.m_146892_().m_82520_(0, -0.25, 0);
        Vec3 look = p.m_20154_();
        Vec3 to = from.m_82549_(look.m_82490_(8));
        SlashFx.threads(level, from.m_82549_(look.m_82490_(0.4)), to, 1.8, 5, 0, 0.05, RED, 9);

        int hits = 0;
        // Every foe within 0.9 of the segment takes the full damage, so the count can be 0 or
        // many.
        for (LivingEntity e : DemonArtExecutor.inLine(p, from, to, 0.9)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            hits++;
        }
        // A random fraction scaled by 0.2 is added to pitch 1.3, so repeated flicks sound slightly
        // different.
        pluck(level, from, 0.8F, 1.3F + p.m_217043_().m_188501_() * 0.2F);
        return hits;
    }

    // =================== SKILL 1 — Cutting Thread Cage ===================
    /** A web of threads spreads over the aim point — a cage that holds, then tightens. */
    private static void cuttingThreadCage(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // The aim point is taken once. Both the immediate and the delayed strike use this same
        // centre even if the caster turns or moves.
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        double r = s.b();
        // Erect the cage: two layered webs above the aim point.
        SlashFx.web(level, g.m_82520_(0, 4.5, 0), p.m_146908_(), -90, 3, r, 12,
                5, 3.6, true, RED, 30);
        SlashFx.web(level, g.m_82520_(0, 4.6, 0), p.m_146908_() + 15, -90, -2, r * 0.7, 8,
                3, 3.6, true, RED, 28);
        // First strike slows everyone inside; a second, tighter strike follows.
        for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
            // Everyone within r of the point 0.9 above the aim point takes full damage and is
            // slowed for 70 at level 4.
            DemonArtExecutor.hit(p, ART, e, damage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 4));
        }
        pluck(level, g, 1.0F, 1.0F);
        // The follow-up runs after a delay of 14. It uses a radius of 0.8r and 60% damage, so with
        // r = 5 foes within 4 blocks take 0.6 × damage. It is skipped if the caster check fails by
        // then.
        FormScheduler.schedule(14, () -> {
            if (!p.m_6084_()) return;
            for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r * 0.8)) {
                DemonArtExecutor.hit(p, ART, e, damage * 0.6F);
            }
            // The level is read again at run time rather than captured from the cast.
            pluck(p.m_284548_(), g, 1.0F, 1.6F);
        });
    }

    // =================== SKILL 2 — Murderous Eye Basket ===================
    /** A woven basket dome: it rises, surrounds, then contracts to crush those inside. */
    private static void murderousEyeBasket(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        double r = s.b();

        // RISE: the basket dome woven from threads.
        SlashFx.dome(level, g, r, 12, 4, true, RED, 34);
        // First contact: capture anyone already in the dome.
        Set<UUID> trapped = new HashSet<>();
        for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
            trapped.add(e.m_20148_());
            DemonArtExecutor.hit(p, ART, e, damage);
            // Captured foes are slowed for 40 at level 5, so they tend to still be inside when the
            // contraction waves begin.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 5));
        }
        pluck(level, g, 1.0F, 0.8F);

        // CONTRACT: the basket closes — four waves pull those inside inward, each ring tightening.
        for (int i = 0; i < 4; i++) {
            // The lambda needs an effectively final copy of the loop index.
            final int k = i;
            // The waves land at delays 15, 18, 21 and 24.
            FormScheduler.schedule(15 + i * 3, () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                // The ring shrinks by 18% of r per wave: 0.82r, 0.64r, 0.46r, 0.28r. With r = 5
                // that gives 4.1, 3.2, 2.3 and 1.4.
                double rr = r * (1.0 - 0.18 * (k + 1));
                // The hit radius is the ring plus 0.6, never below 1.8. With r = 5 it is 4.7, 3.8,
                // 2.9 and 2.0, so foes just outside the ring are still caught.
                for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), Math.max(1.2, rr) + 0.6)) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    Vec3 pull = g.m_82546_(e.m_20182_());
                    // Height is dropped so the pull is horizontal only and never lifts or sinks a
                    // target.
                    pull = new Vec3(pull.f_82479_, 0, pull.f_82481_);
                    // A foe standing within 0.1 of the centre gets no pull, which avoids
                    // normalising a near-zero vector.
                    if (pull.m_82556_() > 0.01) {
                        // The pull adds 0.25 toward the centre on top of existing motion per wave,
                        // so four waves stack up to 1.0.
                        e.m_20256_(e.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.25)));
                    }
                    e.f_19864_ = true;
                }
                // The basket tightens visually — a smaller ring of threads each beat.
                SlashFx.web(lv, g.m_82520_(0, 0.2 + k * 0.5, 0), k * 40, -90, 6, rr, 10,
                        2, 0.0, false, RED, 10);
                pluck(lv, g, 0.8F, 1.2F + k * 0.15F);
            });
        }
    }

    // =================== SKILL 3 — Cutting Thread Rotation ===================
    /** Threads lashed out from the back, whipped up and over — they sweep forward along the line of sight. */
    private static void cuttingThreadRotation(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 look = p.m_20154_();
        // The origin is 0.4 below the eye and 0.6 forward. The sweep runs s.a() blocks along the
        // look direction.
        Vec3 from = p.m_146892_().m_82520_(0, -0.4, 0).m_82549_(look.m_82490_(0.6));
        Vec3 to = from.m_82549_(look.m_82490_(s.a()));

        // The threads whip out from behind.
        float backYaw = p.m_146908_() + 180;   // launched from behind the shoulders
        // Pitch is mirrored along with the reversed yaw, so the webs fan out behind at the
        // opposite tilt.
        float backPitch = -p.m_146909_();
        SlashFx.web(level, from, backYaw, backPitch, 28, 2.6, 14,
                5, s.a(), false, RED, 18);
        SlashFx.web(level, from, backYaw, backPitch, -20, 1.6, 10,
                3, s.a() * 0.9, false, RED, 18);
        // The forward rotation: two parallel sweeps across the field.
        Vec3 side = look.m_82537_(new Vec3(0, 1, 0));
        // When looking straight up or down, the cross product with vertical is near zero. Fixed X
        // is then used as the sideways axis.
        side = side.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        // The two sweeps are offset 0.3 to either side of the centre line and converge on the same
        // end point.
        SlashFx.threads(level, from.m_82549_(side.m_82490_(0.3)), to, 2.4, 4, 90, 0.4, RED, 12);
        SlashFx.threads(level, from.m_82546_(side.m_82490_(0.3)), to, 2.4, 4, 0, 0.4, RED, 12);

        Set<UUID> struck = new HashSet<>();
        for (LivingEntity e : DemonArtExecutor.inLine(p, from, to, s.b())) {
            struck.add(e.m_20148_());
            DemonArtExecutor.hit(p, ART, e, damage);
        }
        pluck(level, from, 1.0F, 1.0F);
        // The second sweep returns — the threads swing back a beat later.
        FormScheduler.schedule(4, () -> {
            if (!p.m_6084_()) return;
            for (LivingEntity e : DemonArtExecutor.inLine(p, from, to, s.b() + 0.4)) {
                DemonArtExecutor.hit(p, ART, e, damage * 0.5F);
            }
        });
    }

    // =============================== UTIL ===============================
    private static void pluck(ServerLevel level, Vec3 at, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12524_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume * 0.7F, pitch * 1.2F);
        // The third layer ignores the pitch argument and always plays at 1.4.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12432_, SoundSource.PLAYERS, volume * 0.3F, 1.4F);
    }

    private RuiArts() {
    }
}
