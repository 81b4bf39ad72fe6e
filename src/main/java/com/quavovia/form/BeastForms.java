/*
 * Carries out the ten Beast Breathing forms on the server. perform picks one private method per
 * form number; each form draws trail effects through SlashFx, deals damage through FormExecutor
 * tagged with BR, and usually ends with a growl. Multi-hit forms queue each step through the at
 * helper, which runs a zero delay at once and passes later delays to FormScheduler. Each queued
 * per-hit lambda re-reads the player's level and position, so later hits follow the player, and it
 * returns early if the player is no longer alive. The colour constants and BR are the only shared
 * state, and nothing is kept between calls.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Beast Breathing — forms 1 to 10, trailed in STEEL and CYAN.
 *
 *   1 Pierce             — forward dash + converging piercing streaks
 *   2 Slice              — mirrored X claw
 *   3 Devour             — two opposing claw pairs
 *   4 Slice-and-Dice     — randomly placed claws, one per hit
 *   5 Crazy Cutting      — upward launch + random spinning claws
 *   6 Palisade Bite      — gap-close to the nearest target in front + repeated bites
 *   7 Spatial Awareness  — makes nearby mobs glow
 *   8 Explosive Rush     — delayed dash that strikes along its path
 *   9 Extended Slash     — elongated dual claw + rail
 *  10 Whirling Fangs     — rotating dual claws that pull targets in
 */
public final class BeastForms {

    /**
     * Every hit and hitLine call in this class passes this tag.
     */
    private static final Breathing BR = Breathing.BEAST;
    public static final int STEEL = 0xFFDDE6F5;      // primary trail colour
    public static final int CYAN = 0xFF66D9FF;       // secondary trail colour

    /** @return true if this class handled the form. */
    public static boolean perform(ServerPlayer sp, FormDef f, float baseDmg) {
        // Only a number outside 1 to 10 returns false, which leaves the form unhandled here. Each
        // listed case returns true once its method has run, even if it hit nothing.
        switch (f.number()) {
            case 1 -> pierce(sp, f, baseDmg);
            case 2 -> slice(sp, f, baseDmg);
            case 3 -> devour(sp, f, baseDmg);
            case 4 -> sliceAndDice(sp, f, baseDmg);
            case 5 -> crazyCutting(sp, f, baseDmg);
            case 6 -> palisadeBite(sp, f, baseDmg);
            case 7 -> spatialAwareness(sp, f, baseDmg);
            case 8 -> explosiveRush(sp, f, baseDmg);
            case 9 -> extendedSlash(sp, f, baseDmg);
            case 10 -> whirlingFangs(sp, f, baseDmg);
            default -> { return false; }
        }
        return true;
    }

    /* ---------- 1. Pierce ---------- */
    private static void pierce(ServerPlayer sp, FormDef f, float dmg) {
        ServerLevel sl = sp.m_284548_();
        Vec3 fwd = FormExecutor.flatLook(sp);
        // Side is the look rotated 90 degrees about the vertical. Offsetting by ±0.5 along it puts
        // the two streak roots one block apart, and both streaks end at the same tip.
        Vec3 side = MoonForms.rotY(fwd, 90);
        // Start is captured before dashMove, so debris marks where the player left. Origin and tip
        // are read after the dash, so streaks and damage run from the new spot to f.a() ahead.
        Vec3 start = sp.m_20182_();
        ThunderForms.dashMove(sp, fwd, 2.0);                // forward movement
        Vec3 origin = sp.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 tip = origin.m_82549_(fwd.m_82490_(f.a()));
        // two streaks converging on the tip, with a bite at the tip
        SlashFx.streak(sl, origin.m_82549_(side.m_82490_(0.5)), tip, 0.28, STEEL, 8);
        SlashFx.streak(sl, origin.m_82546_(side.m_82490_(0.5)), tip, 0.28, CYAN, 8);
        SlashFx.bite(sl, tip.m_82546_(fwd.m_82490_(0.6)), 1.2, 12);
        SlashFx.spark(sl, tip, 1.4, 0xFFFFFFFF);
        // cosmetic debris at the start position
        debris(sl, start, 10);
        // Damage comes from this single line test from origin to tip, not from the streaks drawn
        // above.
        FormExecutor.hitLine(sp, BR, origin, tip, f.b(), dmg);
        growl(sl, origin, 1.0f, 1.0f);
    }

    /* ---------- 2. Slice ---------- */
    private static void slice(ServerPlayer sp, FormDef f, float dmg) {
        ServerLevel sl = sp.m_284548_();
        Vec3 fwd = FormExecutor.flatLook(sp);
        Vec3 origin = sp.m_20182_().m_82520_(0, 1.1, 0);
        // Both claws share the centre 0.6 behind the origin and this yaw. Only roll sign, colour
        // and the last flag differ, which gives the mirrored X.
        float yaw = SlashFx.yawOf(fwd);
        // dual claw = X-slash (mirrored rolls)
        SlashFx.claw(sl, origin.m_82546_(fwd.m_82490_(0.6)), yaw, 0, 35, f.a(), 0.9,
                f.b(), CYAN, 11, false);
        SlashFx.claw(sl, origin.m_82546_(fwd.m_82490_(0.6)), yaw, 0, -35, f.a(), 0.9,
                f.b(), STEEL, 11, true);
        // Who is hit depends only on arcTargets with f.a() and f.b(), so changing the claw numbers
        // does not change the damage area.
        for (LivingEntity e : BasicAttack.arcTargets(sp, origin, fwd, f.a(), f.b()))
            FormExecutor.hit(sp, BR, e, dmg);
        debris(sl, sp.m_20182_().m_82549_(fwd.m_82490_(2)), 12);
        growl(sl, origin, 1.0f, 0.9f);
    }

    /* ---------- 3. Devour ---------- */
    private static void devour(ServerPlayer sp, FormDef f, float dmg) {
        // Two waves at delays 0 and 3 (i * 3). Wave 0 runs immediately through at.
        for (int i = 0; i < 2; i++) {
            final int n = i;
            at(i * 3, () -> {
                if (!sp.m_6084_()) return;
                ServerLevel sl = sp.m_284548_();
                Vec3 fwd = FormExecutor.flatLook(sp);
                Vec3 origin = sp.m_20182_().m_82520_(0, 1.1, 0);
                float yaw = SlashFx.yawOf(fwd);
                // two opposing slashes, mirrored
                float pitch = n == 0 ? 65 : 115;
                SlashFx.claw(sl, origin.m_82546_(fwd.m_82490_(0.4)), yaw, 0, pitch,
                        f.a(), 1.0, f.b(), STEEL, 12, n == 1);
                SlashFx.claw(sl, origin.m_82546_(fwd.m_82490_(0.4)), yaw, 0, -pitch,
                        f.a(), 1.0, f.b(), CYAN, 12, n == 0);
                for (LivingEntity e : BasicAttack.arcTargets(sp, origin, fwd, f.a(), f.b())) {
                    FormExecutor.hit(sp, BR, e, dmg);
                    // Only the second wave adds a bite, placed at 60% of each target's height.
                    if (n == 1) SlashFx.bite(sl, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 1.0, 10);
                }
                growl(sl, origin, 0.9f, n == 0 ? 0.9f : 1.1f);
            });
        }
    }

    /* ---------- 4. Slice-and-Dice ---------- */
    private static void sliceAndDice(ServerPlayer sp, FormDef f, float dmg) {
        // f.hits() claws spaced f.interval() apart. For example, hits 5 and interval 2 give delays
        // 0, 2, 4, 6 and 8.
        for (int i = 0; i < f.hits(); i++) {
            final int n = i;
            at(i * f.interval(), () -> {
                if (!sp.m_6084_()) return;
                ServerLevel sl = sp.m_284548_();
                Vec3 fwd = FormExecutor.flatLook(sp);
                Vec3 origin = sp.m_20182_().m_82520_(0, 1.1, 0);
                // each claw gets a random yaw, distance, height and roll
                float yaw = SlashFx.yawOf(fwd) + (sp.m_217043_().m_188501_() - 0.5f) * 60f;
                double rr = 1.2 + sp.m_217043_().m_188501_();
                Vec3 center = origin.m_82549_(fwd.m_82490_(rr))
                        .m_82520_(0, (sp.m_217043_().m_188501_() - 0.5f) * 1.0, 0);
                SlashFx.claw(sl, center, yaw, 0,
                        (sp.m_217043_().m_188501_() - 0.5f) * 180, 2.2, 0.5, 60,
                        n % 2 == 0 ? STEEL : CYAN, 8, n % 2 == 0);
                // Damage uses the arc from the origin along the look, not the randomized claw
                // spot.
                for (LivingEntity e : BasicAttack.arcTargets(sp, origin, fwd, f.a(), f.b()))
                    FormExecutor.hit(sp, BR, e, dmg);
                // Only even hits growl, with pitch rising 0.05 per index: hit 0 gives 1.2 and hit
                // 4 gives 1.4.
                if (n % 2 == 0) growl(sl, origin, 0.6f, 1.2f + n * 0.05f);
            });
        }
    }

    /* ---------- 5. Crazy Cutting ---------- */
    private static void crazyCutting(ServerPlayer sp, FormDef f, float dmg) {
        // Horizontal velocity is kept and vertical is set to 0.75 for the launch. The flag on the
        // next line marks the player so the new velocity is sent to the client.
        sp.m_20334_(sp.m_20184_().f_82479_, 0.75, sp.m_20184_().f_82481_);
        sp.f_19864_ = true;
        sp.f_19789_ = 0f;                                   // reset accumulated fall distance
        // A 20-tick effect at amplifier 0, with ambient, particles and icon all off.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 20, 0, false, false, false));
        // Hits follow the same spacing as Slice-and-Dice. Fall distance is reset once more 6 after
        // the last slot; for example, hits 6 and interval 3 give a reset at 24.
        for (int i = 0; i < f.hits(); i++) {
            final int n = i;
            at(i * f.interval(), () -> {
                if (!sp.m_6084_()) return;
                ServerLevel sl = sp.m_284548_();
                Vec3 c = sp.m_20182_().m_82520_(0, 1.0, 0);
                for (int k = 0; k < 2; k++) {
                    // Two claws per hit, each with a random yaw of 0 to 360 and a roll of ±75.
                    float y = sp.m_217043_().m_188501_() * 360f;
                    float r = (sp.m_217043_().m_188501_() - 0.5f) * 150f;
                    SlashFx.claw(sl, c, y, 0, r, f.a(), 0.8, 180, k == 0 ? STEEL : CYAN,
                            11, k == 1);
                }
                // The damage sphere is centred 0.6 below the claw centre, with radius f.a() + 0.5.
                for (LivingEntity e : FormExecutor.targetsAround(sp, c.m_82520_(0, -0.6, 0), f.a() + 0.5))
                    FormExecutor.hit(sp, BR, e, dmg);
                growl(sl, c, 0.8f, 1.0f + n * 0.08f);
            });
        }
        // reset fall distance again after the last hit
        at(f.hits() * f.interval() + 6, () -> { if (sp.m_6084_()) sp.f_19789_ = 0f; });
    }

    /* ---------- 6. Palisade Bite ---------- */
    private static void palisadeBite(ServerPlayer sp, FormDef f, float dmg) {
        // The target is chosen once, before any hit, and every later bite keeps chasing that same
        // entity.
        LivingEntity t = nearest(sp, f.a());
        Vec3 fwd = FormExecutor.flatLook(sp);
        // gap close: dash toward the target (or forward if no target)
        if (t != null) {
            Vec3 to = new Vec3(t.m_20185_() - sp.m_20185_(), 0, t.m_20189_() - sp.m_20189_());
            // Dash only when the horizontal gap exceeds 2.2, covering the gap minus 1.8 so the
            // player stops 1.8 short. A target 5 away gives a 3.2 dash; one 2.0 away gives none.
            // With no target, the player dashes half of f.a() along the look.
            if (to.m_82553_() > 2.2)
                ThunderForms.dashMove(sp, to.m_82541_(), to.m_82553_() - 1.8);
        } else ThunderForms.dashMove(sp, fwd, f.a() * 0.5);

        // aim0 is read after the dash. Without a target it sits 2 blocks ahead at chest height,
        // and later bites fall back to it.
        Vec3 aim0 = t != null ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.55, 0)
                : sp.m_20182_().m_82520_(0, 1.1, 0).m_82549_(fwd.m_82490_(2));
        SlashFx.bite(sp.m_284548_(), aim0, 1.4, 16);

        for (int i = 0; i < f.hits(); i++) {
            final int n = i;
            at(i * f.interval(), () -> {
                if (!sp.m_6084_()) return;
                ServerLevel sl = sp.m_284548_();
                // If the target has died, or there never was one, the bite stays at aim0.
                Vec3 aim = t != null && t.m_6084_()
                        ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.55, 0) : aim0;
                Vec3 dir = aim.m_82546_(sp.m_20182_().m_82520_(0, 1.1, 0));
                // If the squared horizontal offset is under 1e-4, meaning closer than 0.01 blocks,
                // the original look is kept instead of normalising a near-zero vector.
                Vec3 fd = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82556_() < 1e-4 ? fwd
                        : new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
                float yaw = SlashFx.yawOf(fd);
                // The claw centre is 1.4 back from the aim along fd, and rolls alternate +8 and
                // -8.
                SlashFx.claw(sl, aim.m_82546_(fd.m_82490_(1.4)), yaw, 0,
                        n % 2 == 0 ? 8 : -8, 1.8, 0.6, 40,
                        n % 2 == 0 ? STEEL : CYAN, 6, n % 2 == 0);
                sl.m_8767_(ParticleTypes.f_123797_, aim.f_82479_, aim.f_82480_, aim.f_82481_,
                        6, 0.2, 0.2, 0.2, 0.3);
                // A living target alone takes damage, plus a 60-tick effect each hit. Otherwise
                // everything within 2 blocks of the aim is hit.
                if (t != null && t.m_6084_()) {
                    FormExecutor.hit(sp, BR, t, dmg);
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
                } else {
                    for (LivingEntity e : FormExecutor.targetsAround(sp, aim, 2.0))
                        FormExecutor.hit(sp, BR, e, dmg);
                }
                sl.m_6263_(null, aim.f_82479_, aim.f_82480_, aim.f_82481_, SoundEvents.f_11998_,
                        SoundSource.PLAYERS, 0.5f, 1.4f + n * 0.05f);
            });
        }
        // This growl plays once at call time, before the delayed bites.
        growl(sp.m_284548_(), sp.m_20182_(), 1.0f, 0.8f);
    }

    /* ---------- 7. Spatial Awareness ---------- */
    private static void spatialAwareness(ServerPlayer sp, FormDef f, float dmg) {
        ServerLevel sl = sp.m_284548_();
        Vec3 g = sp.m_20182_().m_82520_(0, 0.1, 0);
        // Two pulses: one just above the feet and a smaller one a block higher.
        SlashFx.ripple(sl, g, 0, -90, 8.0, 4, 0, 0xFFC8D2E0, 34);   // detection pulse
        SlashFx.ripple(sl, g.m_82520_(0, 1.0, 0), 0, -90, 5.0, 2, 0, 0xFFE6ECF5, 24);
        int found = 0;
        // Targets are gathered within f.a() of the player's feet. Every target found gets the
        // effect.
        for (LivingEntity e : FormExecutor.targetsAround(sp, sp.m_20182_(), f.a())) {
            // reveal nearby mobs for 10s, no damage
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
            // found counts every target, but only the first 12 get a spark, which caps particles
            // in crowds.
            if (found++ < 12)
                SlashFx.spark(sl, e.m_20182_().m_82520_(0, e.m_20206_() + 0.4, 0), 0.8, CYAN);
        }
        sl.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_215762_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        sl.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11956_,
                SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    /* ---------- 8. Explosive Rush ---------- */
    private static void explosiveRush(ServerPlayer sp, FormDef f, float dmg) {
        ServerLevel sl = sp.m_284548_();
        // A hidden 5-tick effect at amplifier 5 covers the wind-up before the dash, which is
        // queued 4 later.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 5, false, false, false));
        sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11957_,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        at(4, () -> {
            if (!sp.m_6084_()) return;
            ServerLevel l = sp.m_284548_();
            // The look is read when the dash fires, so the player can turn during the wind-up.
            Vec3 fwd = FormExecutor.flatLook(sp);
            Vec3 up = new Vec3(0, 1, 0);
            Vec3 start = sp.m_20182_();
            // The dash path is from start, read just before, to the position dashMove returns.
            Vec3 end = ThunderForms.dashMove(sp, fwd, f.a());
            sp.f_19789_ = 0f;
            SlashFx.ripple(l, start.m_82520_(0, 0.1, 0), 0, -90, 3.0, 2, 8, 0xFFC0C8D8, 14);
            debris(l, start, 30);
            l.m_8767_(ParticleTypes.f_123813_, start.f_82479_, start.f_82480_ + 0.3, start.f_82481_, 1, 0, 0, 0, 0);
            // streaks along the dash path
            SlashFx.streak(l, start.m_82549_(up), end.m_82549_(up), 0.7, STEEL, 9);
            SlashFx.streak(l, start.m_82549_(up).m_82520_(0, 0.4, 0), end.m_82549_(up).m_82520_(0, 0.4, 0),
                    0.25, CYAN, 7);
            SlashFx.claw(l, end.m_82549_(up).m_82546_(fwd.m_82490_(1.2)),
                    SlashFx.yawOf(fwd), 0, 0, 3.0, 1.0, 70, STEEL, 12, false);
            Set<UUID> struck = new HashSet<>();
            // The box spans start to end one block up, grown by f.b() + 1 on every side, so
            // targets beside the path are caught too.
            AABB box = new AABB(start.m_82549_(up), end.m_82549_(up)).m_82400_(f.b() + 1.0);
            for (LivingEntity e : l.m_6443_(LivingEntity.class, box,
                    candidate -> FormExecutor.isValidTarget(sp, candidate))) {
                // The UUID set makes sure each entity is struck at most once per rush.
                if (struck.add(e.m_20148_())) {
                    FormExecutor.hit(sp, BR, e, dmg);
                    // Knockback adds 1.2 times the look horizontally and 0.5 upward to the
                    // target's current velocity.
                    e.m_20256_(e.m_20184_()
                            .m_82520_(fwd.f_82479_ * 1.2, 0.5, fwd.f_82481_ * 1.2));
                    e.f_19864_ = true;
                }
            }
            l.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.6f, 1.3f);
            growl(l, end, 1.1f, 0.8f);
        });
    }

    /* ---------- 9. Extended Slash ---------- */
    private static void extendedSlash(ServerPlayer sp, FormDef f, float dmg) {
        ServerLevel sl = sp.m_284548_();
        Vec3 fwd = FormExecutor.flatLook(sp);
        Vec3 origin = sp.m_20182_().m_82520_(0, 1.1, 0);
        float yaw = SlashFx.yawOf(fwd);
        // elongated dual arc, followed by a rail to the far point
        SlashFx.claw(sl, origin, yaw, 0, 20, f.a(), 0.7, 32, STEEL, 13, false);
        // The second arc is 92% as long, with a different roll, so the two arcs do not overlap.
        SlashFx.claw(sl, origin, yaw, 0, -25, f.a() * 0.92, 0.7, 30, CYAN, 13, true);
        Vec3 far = origin.m_82549_(fwd.m_82490_(f.a()));
        // The two rails start 0.4 either side of the origin and meet at the far point, f.a()
        // ahead.
        SlashFx.snake(sl, origin.m_82549_(MoonForms.rotY(fwd, 90).m_82490_(0.4)), far,
                0.12, 0.6, 1.5, false, false, STEEL, 12);
        SlashFx.snake(sl, origin.m_82546_(MoonForms.rotY(fwd, 90).m_82490_(0.4)), far,
                0.12, 0.6, 1.5, false, true, CYAN, 12);
        SlashFx.bite(sl, far.m_82546_(fwd.m_82490_(1.0)), 1.1, 12);
        FormExecutor.hitLine(sp, BR, origin, far, f.b(), dmg);
        // The arc pass uses a fixed 32 where other forms pass f.b(), at half damage. An entity
        // inside both the line and the arc takes both: dmg 10 gives 10 + 5.
        for (LivingEntity e : BasicAttack.arcTargets(sp, origin, fwd, f.a(), 32))
            FormExecutor.hit(sp, BR, e, dmg * 0.5f);
        sl.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_12381_,
                SoundSource.PLAYERS, 0.5f, 0.6f);
        growl(sl, origin, 1.0f, 1.0f);
    }

    /* ---------- 10. Whirling Fangs ---------- */
    private static void whirlingFangs(ServerPlayer sp, FormDef f, float dmg) {
        for (int i = 0; i < f.hits(); i++) {
            final int n = i;
            at(i * f.interval(), () -> {
                if (!sp.m_6084_()) return;
                ServerLevel sl = sp.m_284548_();
                Vec3 c = sp.m_20182_().m_82520_(0, 1.6, 0);
                // Yaw starts from the player's rotation and advances 65 degrees per hit, so hit 3
                // is offset 195.
                float yaw = sp.m_146908_() + n * 65;
                // The last flag alternates between the upper and lower claw on even and odd hits.
                SlashFx.claw(sl, c, yaw, 0, 4, f.a(), 1.1, 180, STEEL, 10, n % 2 == 0);
                SlashFx.claw(sl, c.m_82520_(0, -0.7, 0), yaw + 40, 0, -6, f.a() * 0.8,
                        0.8, 180, CYAN, 9, n % 2 == 1);
                if (n % 2 == 0)   // cloud burst on even hits
                    SlashFx.cloud(sl, c.m_82520_(0, -1.0, 0), f.a() * 0.9, 18, true, 22);
                for (LivingEntity e : FormExecutor.targetsAround(sp, c.m_82520_(0, -0.6, 0), f.a())) {
                    FormExecutor.hit(sp, BR, e, dmg);
                    // The pull is a 0.25 unit step toward the centre, plus 0.18 upward, added to
                    // the target's current velocity.
                    Vec3 pull = c.m_82546_(e.m_20182_()).m_82541_().m_82490_(0.25);
                    e.m_20256_(e.m_20184_().m_82520_(pull.f_82479_, 0.18, pull.f_82481_));
                    e.f_19864_ = true;
                }
                debris(sl, sp.m_20182_(), 8);
                growl(sl, c, 0.7f, 0.9f + n * 0.06f);
            });
        }
    }

    /* ---------- helpers ---------- */
    private static void at(int delay, Runnable r) {
        // A delay of zero or less runs inside the current call, so the first hit of each series
        // lands before perform returns.
        if (delay <= 0) r.run(); else FormScheduler.schedule(delay, r);
    }

    /** Closest valid target within range that lies roughly in front of the player. */
    private static LivingEntity nearest(ServerPlayer sp, double range) {
        // The search box reaches range on each axis, so corners reach farther than range. A dot
        // product over 0.1 keeps targets within about 84 degrees of the look. The closest by
        // squared distance wins, and the result is null if none match.
        Vec3 fwd = FormExecutor.flatLook(sp);
        Vec3 o = sp.m_20182_();
        return sp.m_9236_().m_6443_(LivingEntity.class,
                        new AABB(o, o).m_82400_(range),
                        e -> FormExecutor.isValidTarget(sp, e)
                                && e.m_20182_().m_82546_(o).m_82541_().m_82526_(fwd) > 0.1)
                .stream().min(Comparator.comparingDouble(e -> e.m_20280_(sp))).orElse(null);
    }

    private static void debris(ServerLevel sl, Vec3 at, int count) {
        // The block sampled is 0.5 below the point. Block fragments appear only if that block is
        // not air, but the second puff always plays.
        BlockState below = sl.m_8055_(BlockPos.m_274561_(
                at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!below.m_60795_())
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                    at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, count, 0.6, 0.2, 0.6, 0.25);
        // Puff count is count / 4 with a floor of 2: 10 gives 2, 30 gives 7, 8 gives 2.
        sl.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                Math.max(2, count / 4), 0.4, 0.1, 0.4, 0.02);
    }

    private static void growl(ServerLevel sl, Vec3 at, float vol, float pitch) {
        // The first sound plays at 85% of the given pitch. The second plays at 80% volume and the
        // full pitch.
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_,
                SoundSource.PLAYERS, vol, pitch * 0.85f);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12316_,
                SoundSource.PLAYERS, vol * 0.8f, pitch);
        // nextInt(3) == 0 gives a one-in-three chance of a third, quieter sound at a fixed pitch
        // of 1.3.
        if (sl.f_46441_.m_188503_(3) == 0)
            sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11956_,
                    SoundSource.PLAYERS, vol * 0.4f, 1.3f);
    }

    /**
     * No instances; every member is static.
     */
    private BeastForms() {}
}
