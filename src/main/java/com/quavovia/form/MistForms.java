/*
 * Carries out seven numbered sword forms for a server player; perform picks one from the FormDef
 * number. Each form combines SlashFx visuals, movement through ThunderForms.dashMove and damage
 * through FormExecutor's hit, hitLine and targetsAround or BasicAttack.arcTargets, with every
 * damage call tagged with BR. Multi-step forms queue closures on FormScheduler with delays derived
 * from def.hits() and def.interval(). Each closure re-reads the player's level and position when
 * it runs, and returns early when p.m_6084_() is false. def.a() and def.b() are reused per form as
 * reach, radius, width or arc size, and hush plays the paired sound that most steps end with.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Concrete form implementations for Mist Breathing.
 *
 * <p>1 Distant Haze · 2 Eight-Layered Clouds · 3 Scattering Splash · 4 Shifting Flow · 5 Sea of
 * Clouds · 6 Lunar Dispersing · 7 Obscuring Clouds.</p>
 */
public final class MistForms {

    // ---- palette (ARGB) ----
    public static final int PALE = 0xFFE0F0FF;   // faded light
    public static final int MINT = 0xFFA8EBE0;   // soft mint
    public static final int HAZE = 0xFFB8D4EA;   // far haze

    /**
     * Passed to every hit and hitLine call in this class, so each damage event carries the same
     * Breathing value.
     */
    private static final Breathing BR = Breathing.MIST;

    /**
     * Returns false with no side effects for any number outside 1 to 7, such as 8. Otherwise it
     * returns true as soon as the form has started, even if its scheduled steps later return
     * early.
     */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> distantHaze(p, def, damage);
            case 2 -> eightLayered(p, def, damage);
            case 3 -> scatteringSplash(p, def, damage);
            case 4 -> shiftingFlow(p, def, damage);
            case 5 -> seaOfClouds(p, def, damage);
            case 6 -> lunarDispersing(p, def, damage);
            case 7 -> obscuringClouds(p, def, damage);
            default -> { return false; }
        }
        return true;
    }

    // ---------------------------------------------------------------------
    // 1 — Distant Haze (short dash + forward thrust)
    // ---------------------------------------------------------------------
    private static void distantHaze(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p), look = p.m_20154_();
        // The chest point is read after this 1.5 dash, so the lance and the hit line start where
        // the dash left the player.
        ThunderForms.dashMove(p, flat, 1.5);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.3, 0);
        // The tip uses the full look vector rather than the flattened one, so the thrust can angle
        // up or down while the dash stays level; def.a() is its length.
        Vec3 tip = chest.m_82549_(look.m_82490_(def.a()));
        SlashFx.lance(level, chest.m_82549_(look.m_82490_(0.5)), tip, 1.9, 36, 20);
        SlashFx.streak(level, chest, tip, 0.18, PALE, 8);
        SlashFx.cloud(level, chest, 1.4, 10, false, 20);
        FormExecutor.hitLine(p, BR, chest, tip, def.b(), damage);
        // also damages whatever is close in front of the caster
        for (LivingEntity e : FormExecutor.targetsAround(p, chest.m_82549_(look.m_82490_(1.5)), 1.8)) {
            FormExecutor.hit(p, BR, e, damage);
        }
        hush(level, chest, 1.0f, 1.2f);
        level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, SoundEvents.f_12520_, SoundSource.PLAYERS, 0.7f, 1.5f);
    }

    // ---------------------------------------------------------------------
    // 2 — Eight-Layered Clouds (layered slashes)
    // ---------------------------------------------------------------------
    private static void eightLayered(ServerPlayer p, FormDef def, float damage) {
        // There are eight roll angles, indexed by k % 8, so forms with more than eight hits reuse
        // them from the start.
        final float[] rolls = {-40, 35, -15, 60, -60, 20, -30, 45};
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Step k runs k * interval ticks after the cast, so step 0 runs with no delay; with
            // interval 3 and 8 hits the delays are 0, 3, … 21.
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 flat = FormExecutor.flatLook(p);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.1, 0);
                // (k % 3) - 1 cycles through -1, 0, 1, so successive arcs swing 12 degrees left,
                // straight, then 12 degrees right of the facing.
                float yaw = SlashFx.yawOf(flat) + ((k % 3) - 1) * 12;
                // The arc starts 0.6 behind the chest and its size grows 3% per step: 0.85·a at
                // k=0 up to 1.06·a at k=7. Colour and the final flag alternate with parity.
                SlashFx.mistArc(level, chest.m_82546_(flat.m_82490_(0.6)), yaw, 0,
                        rolls[k % rolls.length], def.a() * (0.85 + 0.03 * k), 1.3, def.b(),
                        (k % 2 == 0) ? PALE : MINT, 20, k % 2 == 1);
                for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b())) {
                    FormExecutor.hit(p, BR, e, damage);
                }
                // The sound plays only on even steps, and its pitch rises by 0.06 per step index.
                if (k % 2 == 0) hush(level, chest, 0.7f, 1.0f + k * 0.06f);
                // The closing cloud belongs to the last scheduled step only; with zero hits
                // nothing is scheduled at all.
                if (k == def.hits() - 1) {
                    SlashFx.cloud(level, chest.m_82549_(flat.m_82490_(def.a() * 0.6)), 2.4, 18, false, 30);
                }
            });
        }
    }

    // ---------------------------------------------------------------------
    // 3 — Scattering Splash (spinning slashes, pushes back projectiles and enemies)
    // ---------------------------------------------------------------------
    private static void scatteringSplash(ServerPlayer p, FormDef def, float damage) {
        // brief damage resistance for the duration of the form
        int ticks = def.hits() * def.interval() + 6;
        // The duration covers every scheduled step plus 6 ticks; for example, 4 hits at interval 5
        // give 26 ticks, at amplifier 2.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 2, false, false, true));
        SlashFx.cloud(p.m_284548_(), p.m_20182_().m_82520_(0, 0.8, 0), def.a(), 26, false, 34);
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
                // Yaw advances 100 degrees per step from the current facing (0, 100, 200 …), so
                // successive spins face different ways.
                float yaw = p.m_146908_() + k * 100;
                // Two 180-degree arcs are drawn per step: a lower one, and an upper one offset by
                // 60 degrees at 0.75 of the size.
                SlashFx.mistArc(level, c.m_82520_(0, -0.2, 0), yaw, 0, 8, def.a(), 1.4, 180, PALE, 16, k % 2 == 0);
                SlashFx.mistArc(level, c.m_82520_(0, 0.5, 0), yaw + 60, 0, -12, def.a() * 0.75, 1.0, 180, MINT, 14, k % 2 == 0);
                // redirect projectiles
                for (Projectile pr : level.m_6443_(Projectile.class,
                        new net.minecraft.world.phys.AABB(c, c).m_82400_(def.a() + 1), x -> x.m_19749_() != p)) {
                    // The box reaches one block past the hit radius and excludes projectiles whose
                    // m_19749_ is p. Each projectile's velocity is replaced, whatever its old
                    // speed, by a 1.2-long vector pointing from c out through the projectile.
                    Vec3 back = pr.m_20182_().m_82546_(c).m_82541_().m_82490_(1.2);
                    pr.m_20256_(back);
                    pr.f_19864_ = true;
                    level.m_8767_(ParticleTypes.f_123796_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 4, 0.1, 0.1, 0.1, 0.02);
                }
                for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a())) {
                    FormExecutor.hit(p, BR, e, damage);
                    // The push direction is horizontal and points away from the caster. If the
                    // target is almost straight above or below (squared length under 1e-4), the
                    // flattened look is used, so a zero vector is never normalized.
                    Vec3 away = e.m_20182_().m_82546_(p.m_20182_());
                    away = new Vec3(away.f_82479_, 0, away.f_82481_).m_82556_() < 1e-4 ? FormExecutor.flatLook(p)
                            : new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
                    // The push is added to the target's existing velocity rather than replacing
                    // it: 0.35 horizontally and 0.1 upward per step.
                    e.m_20256_(e.m_20184_().m_82520_(away.f_82479_ * 0.35, 0.1, away.f_82481_ * 0.35));
                    e.f_19864_ = true;
                }
                hush(level, c, 0.8f, 1.1f + k * 0.1f);
            });
        }
    }

    // ---------------------------------------------------------------------
    // 4 — Shifting Flow (dashes + hits along the path)
    // ---------------------------------------------------------------------
    private static void shiftingFlow(ServerPlayer p, FormDef def, float damage) {
        Vec3 flat = FormExecutor.flatLook(p);
        // side is the flat look rotated 90 degrees about the vertical axis and gives the direction
        // of the sideways bulge.
        Vec3 side = MoonForms.rotY(flat, 90);
        Vec3 start = p.m_20182_();
        Vec3 off = new Vec3(0, 1.0, 0);
        // The three hops run at delays 0, 2 and 4 ticks, since hop k waits (k - 1) * 2.
        int hops = 3;
        for (int i = 1; i <= hops; i++) {
            final int k = i;
            FormScheduler.schedule((i - 1) * 2, () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 from = p.m_20182_();
                // t takes the values 1/3, 2/3 and 1. The sideways offset sin(tπ)·1.6 is about 1.39
                // for the first two hops and is forced to 0 on the last, so the path ends exactly
                // on the line from start.
                double t = (double) k / hops;
                // forward along the look line with a sideways arc, ending back on the line
                Vec3 target = start.m_82549_(flat.m_82490_(def.a() * t))
                        .m_82549_(side.m_82490_(Math.sin(t * Math.PI) * 1.6 * (k == hops ? 0 : 1)));
                // Targets are measured from the cast-time start, but move is taken from the
                // current position. A hop that fell short is therefore made up on the next one,
                // and vertical differences are ignored.
                Vec3 move = new Vec3(target.f_82479_ - from.f_82479_, 0, target.f_82481_ - from.f_82481_);
                // Below a squared length of 0.05 there is no dash: end stays at from and the slash
                // direction falls back to the flat look.
                Vec3 end = move.m_82556_() < 0.05 ? from : ThunderForms.dashMove(p, move.m_82541_(), move.m_82553_());
                Vec3 dir = move.m_82556_() < 0.05 ? flat : move.m_82541_();
                // The arc is placed one block behind the landing point at chest height, with its
                // roll alternating +28/-28 by hop parity.
                SlashFx.mistArc(level, end.m_82549_(off).m_82546_(dir.m_82490_(1.0)), SlashFx.yawOf(dir), 0,
                        (k % 2 == 0) ? 28 : -28, 3.2, 1.2, 80, (k % 2 == 0) ? MINT : PALE, 20, k % 2 == 0);
                // The cloud sits at the midpoint of the hop, slightly raised.
                SlashFx.cloud(level, from.m_82549_(end).m_82490_(0.5).m_82520_(0, 0.3, 0), 1.6, 10, true, 30);
                // The hit line runs from the start of the hop to 1.5 beyond its end, so enemies
                // just ahead of the landing are also struck.
                FormExecutor.hitLine(p, BR, from.m_82549_(off), end.m_82549_(off).m_82549_(dir.m_82490_(1.5)), def.b(), damage);
                hush(level, end, 0.8f, 1.0f);
            });
        }
    }

    // ---------------------------------------------------------------------
    // 5 — Sea of Clouds (random arcs + removes projectiles in front)
    // ---------------------------------------------------------------------
    private static void seaOfClouds(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level0 = p.m_284548_();
        // One large cloud with radius a + 1 is spawned once at cast time, before any step runs.
        SlashFx.cloud(level0, p.m_20182_().m_82520_(0, 0.2, 0), def.a() + 1.0, 40, true, 45);
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 flat = FormExecutor.flatLook(p);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
                // Every random term uses its own fresh draw r in the form (r - 0.5)·scale, giving
                // yaw jitter scaled by 70, placement rotation by 80, height by 1.2 and roll by
                // 160. Distance is 1.5 + 2r.
                float yaw = SlashFx.yawOf(flat) + ((p.m_217043_().m_188501_() - 0.5f) * 70);
                Vec3 at = chest.m_82549_(MoonForms.rotY(flat, (p.m_217043_().m_188501_() - 0.5f) * 80)
                        .m_82490_(1.5 + p.m_217043_().m_188501_() * 2.0f))
                        .m_82520_(0, (p.m_217043_().m_188501_() - 0.5f) * 1.2, 0);
                SlashFx.mistArc(level, at, yaw, 0, (p.m_217043_().m_188501_() - 0.5f) * 160, 1.8, 0.6, 55,
                        k % 2 == 0 ? PALE : MINT, 12, k % 2 == 0);
                // remove nearby projectiles in front of the caster
                for (Projectile pr : level.m_6443_(Projectile.class,
                        new net.minecraft.world.phys.AABB(chest, chest).m_82400_(def.a()),
                        x -> x.m_19749_() != p && x.m_20182_().m_82546_(chest).m_82526_(flat) > 0)) {
                    // The filter keeps only projectiles not owned by p whose offset from the chest
                    // has a positive dot product with the flat look, so only the front half of the
                    // box is cleared.
                    level.m_8767_(ParticleTypes.f_123796_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 6, 0.15, 0.15, 0.15, 0.02);
                    pr.m_146870_();
                }
                for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b())) {
                    FormExecutor.hit(p, BR, e, damage);
                }
                // Only even steps play the sound, with pitch rising 0.04 per step.
                if (k % 2 == 0) hush(level, chest, 0.6f, 1.3f + k * 0.04f);
            });
        }
    }

    // ---------------------------------------------------------------------
    // 6 — Lunar Dispersing (leap + downward wave)
    // ---------------------------------------------------------------------
    private static void lunarDispersing(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level0 = p.m_284548_();
        Vec3 flat0 = FormExecutor.flatLook(p);
        // The launch vector uses 0.85 upward and only 0.2 of the flat look horizontally, so the
        // leap is mostly vertical.
        p.m_20334_(flat0.f_82479_ * 0.2, 0.85, flat0.f_82481_ * 0.2);
        p.f_19864_ = true;
        p.f_19789_ = 0f;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, false, false, false));

        // The opening effects are placed at the pre-leap position, because the new motion has not
        // moved the player yet.
        Vec3 c0 = p.m_20182_().m_82520_(0, 1.5, 0);
        SlashFx.school(level0, c0, def.a() * 0.8, 2.5, 34, 44);
        SlashFx.cloud(level0, c0, def.a(), 30, false, 44);
        level0.m_6263_(null, c0.f_82479_, c0.f_82480_, c0.f_82481_, SoundEvents.f_11938_, SoundSource.PLAYERS, 1.0f, 1.2f);

        // Two waves run at delays of 0 and 4 ticks. Each re-reads the position, so they follow the
        // player through the leap.
        for (int i = 0; i < 2; i++) {
            final int k = i;
            FormScheduler.schedule(i * 4, () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 0.8, 0);
                // The second wave is turned 90 degrees from the first and has a different roll and
                // colour.
                SlashFx.mistArc(level, c, p.m_146908_() + k * 90, 0, k == 0 ? 15 : -20,
                        def.a(), 1.8, 180, k == 0 ? PALE : MINT, 22, k == 1);
                // Targets are sampled one block below the wave centre with radius a + 0.5, so
                // ground-level enemies are reached during the jump.
                for (LivingEntity e : FormExecutor.targetsAround(p, c.m_82520_(0, -1.0, 0), def.a() + 0.5)) {
                    FormExecutor.hit(p, BR, e, damage);
                }
                hush(level, c, 1.0f, 0.8f + k * 0.2f);
            });
        }
    }

    // ---------------------------------------------------------------------
    // 7 — Obscuring Clouds (AoE slow + dash with an exit slash)
    // ---------------------------------------------------------------------
    private static void obscuringClouds(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level0 = p.m_284548_();
        Vec3 c0 = p.m_20182_().m_82520_(0, 1.0, 0);
        SlashFx.cloud(level0, c0, 3.6, 40, false, 44);
        SlashFx.cloud(level0, p.m_20182_().m_82520_(0, 0.2, 0), 4.5, 24, true, 44);
        // brief self invisibility
        p.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 16, 0, false, false, false));
        // Every target found around c0 within a gets the effect for 40 ticks at amplifier 2,
        // before the delayed dash.
        for (LivingEntity e : FormExecutor.targetsAround(p, c0, def.a())) {
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        }
        level0.m_6263_(null, c0.f_82479_, c0.f_82480_, c0.f_82481_, SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0f, 0.8f);

        // slight delay, then a dash with an exit slash
        FormScheduler.schedule(10, () -> {
            // This step runs 10 ticks after the cast and re-reads position and facing, so the
            // player can turn in between.
            if (!p.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            Vec3 from = p.m_20182_();
            Vec3 flat = FormExecutor.flatLook(p);
            // dash toward the nearest valid target within range, else forward
            LivingEntity target = level.m_6443_(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(from, from).m_82400_(def.a()),
                    e -> FormExecutor.isValidTarget(p, e))
                    .stream().min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
            // target is the nearest entity by m_20280_ among those passing isValidTarget inside a
            // box of half-size a, or null when none pass.
            Vec3 dir;
            if (target != null) {
                Vec3 to = new Vec3(target.m_20185_() - from.f_82479_, 0, target.m_20189_() - from.f_82481_);
                dir = to.m_82556_() < 1e-4 ? flat : to.m_82541_();
                // The dash covers the horizontal gap plus 1.4, carrying the player past the
                // target; a target almost straight above or below uses the flat look instead.
                ThunderForms.dashMove(p, dir, to.m_82553_() + 1.4);
            } else {
                dir = flat;
                // With no target the dash covers 0.6·a straight ahead.
                ThunderForms.dashMove(p, dir, def.a() * 0.6);
            }
            // end is read back from the player because dashMove may stop short, and all exit
            // effects and the hit line use this actual end.
            Vec3 end = p.m_20182_();
            Vec3 off = new Vec3(0, 1.0, 0);
            // break invisibility now that we attack
            p.m_21195_(MobEffects.f_19609_);
            float yaw = SlashFx.yawOf(dir);
            SlashFx.streak(level, from.m_82549_(off), end.m_82549_(off), 0.25, PALE, 6);
            // Both exit arcs face yaw + 180, back toward where the dash began.
            SlashFx.mistArc(level, end.m_82549_(off).m_82549_(dir.m_82490_(0.4)), yaw + 180, 0, -30, 3.6, 1.8, 85, PALE, 24, false);
            SlashFx.mistArc(level, end.m_82549_(off).m_82549_(dir.m_82490_(0.4)), yaw + 180, 0, 25, 3.2, 1.2, 75, MINT, 22, true);
            SlashFx.cloud(level, end.m_82549_(off), 2.2, 18, false, 30);
            SlashFx.flash(level, end, 0.25, 12, PALE, 6);
            FormExecutor.hitLine(p, BR, from.m_82549_(off), end.m_82549_(off), def.b(), damage);
            // The extra half-damage hit applies only if the chosen target still passes m_6084_ and
            // is within 4 blocks after the dash.
            if (target != null && target.m_6084_() && target.m_20270_(p) < 4.0f) {
                FormExecutor.hit(p, BR, target, damage * 0.5f);
            }
            hush(level, end, 1.1f, 0.7f);
            level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0f, 0.8f);
        });
    }

    /**
     * Plays two sounds at the same spot; the second uses 0.7 of the pitch, so a pitch of 1.0 gives
     * 1.0 and 0.7.
     */
    private static void hush(ServerLevel level, Vec3 at, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144204_, SoundSource.PLAYERS, volume, pitch * 0.7f);
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private MistForms() {
    }
}
