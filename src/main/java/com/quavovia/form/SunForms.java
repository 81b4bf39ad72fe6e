/*
 * Implements a set of attack forms for a server-side player. perform maps the form number in a
 * FormDef to one private routine and reports whether the number was known. Each routine builds
 * points from the player's position and FormExecutor.flatLook, draws effects through SlashFx,
 * picks targets through BasicAttack or FormExecutor, passes each target to FormExecutor.hit with
 * the shared BR constant, and then plays sunRoar. Multi-step forms queue one task per step through
 * at. Each task re-reads the player and level when it runs, and returns early when p.m_6084_() is
 * false. def.a(), def.b(), def.hits() and def.interval() supply the sizes and timing for each
 * form.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Sun Breathing forms, dispatched by form number. All moves route
 *  through FormExecutor and use the theme FX builders. */
public final class SunForms {

    /**
     * Every hit made by this class reports Breathing.SUN, so all routines share this one value
     * instead of passing it around.
     */
    private static final Breathing BR = Breathing.SUN;

    /**
     * Returns true once a routine has run, and false for any number outside 1–12 and 101, with no
     * side effects in that case. For example, number 101 goes to danceFlash and number 13 returns
     * false. For multi-step forms, true only means the steps were started; later steps may still
     * be skipped by their own guards.
     */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> dance(p, def, damage);
            case 2 -> clearBlueSky(p, def, damage);
            case 3 -> ragingSun(p, def, damage);
            case 4 -> burningBones(p, def, damage);
            case 5 -> sunflowerThrust(p, def, damage);
            case 6 -> haloDragon(p, def, damage);
            case 7 -> settingSun(p, def, damage);
            case 8 -> heatHaze(p, def, damage);
            case 9 -> beneficentRadiance(p, def, damage);
            case 10 -> fireWheel(p, def, damage);
            case 11 -> fakeRainbow(p, def, damage);
            case 12 -> flameDance(p, def, damage);
            case 101 -> danceFlash(p, def, damage);
            default -> { return false; }
        }
        return true;
    }

    /** Sun 1 — Dance: a horizontal crescent of sun slashing in front of
     *  the player. */
    private static void dance(ServerPlayer p, FormDef def, float damage) {
        // Single-step form: the effects, the arc target query and the sound all run in this call,
        // using the position at cast time.
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.2, 0);
        float yaw = SlashFx.yawOf(flat);
        SlashFx.sunArc(level, chest.m_82546_(flat.m_82490_(0.4)),
                yaw, 0f, 90f, def.a(), 1.5, def.b(), 16, true);
        SlashFx.blaze(level, chest.m_82549_(flat.m_82490_(def.a() * 0.7))
                .m_82520_(0, -0.6, 0), 1.6, 14, 12);
        // This target query uses a fixed 70 as its last argument, while heatHaze and ragingSun
        // pass def.b() there.
        for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat,
                def.a(), 70)) FormExecutor.hit(p, BR, e, damage);
        sunRoar(level, chest, 1f, 1f);
    }

    /** Sun 1 variant — Dance Flash: dash forward and slash at the end
     *  of the dash. */
    private static void danceFlash(ServerPlayer p, FormDef def, float damage) {
        // The start point is captured before ThunderForms.dashMove moves the player, so the
        // inferno, bolt and hit line span the whole dash from start to end.
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 off = new Vec3(0, 1, 0);
        Vec3 start = p.m_20182_();
        Vec3 end = ThunderForms.dashMove(p, flat, def.a());
        // p.f_19789_ is reset right after the dash, and the same reset follows every other
        // movement change in this class.
        p.f_19789_ = 0;
        SlashFx.blaze(level, start.m_82520_(0, 0.5, 0), 1.4, 12, 10);
        SlashFx.inferno(level, start.m_82549_(off), end.m_82549_(off), 0.7, 20, 14);
        // the dash reads as a bright solar line
        SlashFx.bolt(level, start.m_82549_(off), end.m_82549_(off), 0.12, 0.4, 2,
                0xFFFFD27A, 6);
        float yaw = SlashFx.yawOf(flat);
        SlashFx.sunArc(level, end.m_82549_(off).m_82520_(0, 0.2, 0), yaw, 0f, 90f,
                3.4, 1.4, 95.0, 16, true);
        SlashFx.blaze(level, end.m_82549_(off).m_82549_(flat.m_82490_(1.4)), 2.0, 18, 14);
        // The hit line runs from the start point to 2.0 units past the end along flat, so targets
        // just ahead of the landing spot are also caught. def.b() is the only def value it takes.
        FormExecutor.hitLine(p, BR, start.m_82549_(off), end.m_82549_(off)
                .m_82549_(flat.m_82490_(2.0)), def.b(), damage);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12089_,
                SoundSource.PLAYERS, 0.4f, 1.6f);
        sunRoar(level, end, 1.1f, 1f);
    }

    /** Sun 2 — Clear Blue Sky: a wide ring around the player. */
    private static void clearBlueSky(ServerPlayer p, FormDef def,
                                     float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // The centre is computed once and shared by both arcs and the target query. The targets
        // are the ones around this point within def.a() + 0.8; for def.a() = 4 that radius is 4.8.
        Vec3 c = p.m_20182_().m_82520_(0, 1.1, 0).m_82549_(flat.m_82490_(0.6));
        float yaw = SlashFx.yawOf(flat);
        SlashFx.sunArc(level, c, yaw + 90f, 0f, 90f, def.a(), 1.2,
                180, 18, false);
        SlashFx.sunArc(level, c, yaw + 90f, 0f, 90f, def.a() * 0.7, 0.5,
                180, 14, true);
        for (LivingEntity e : FormExecutor.targetsAround(p, c,
                def.a() + 0.8)) FormExecutor.hit(p, BR, e, damage);
        sunRoar(level, c, 1f, 1.1f);
    }

    /** Sun 3 — Raging Sun: consecutive solar slashes in a front cone,
     *  alternating sides. */
    private static void ragingSun(ServerPlayer p, FormDef def, float damage) {
        // Step k runs after k * def.interval() ticks. Step 0 runs immediately through at, and the
        // rest go through FormScheduler. If def.hits() is 0, nothing happens.
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 flat = FormExecutor.flatLook(p);
                // Recomputed inside each step, so a player who turns between steps aims every
                // later slash along the new facing.
                Vec3 side = MoonForms.rotY(flat, 90);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);
                float yaw = SlashFx.yawOf(flat);
                // s alternates the side: +1 on even steps and -1 on odd ones. With def.a() = 5 the
                // arc centre moves 2.1 units to one side and then the other. The same sign flips
                // the 12-degree argument, and k % 2 == 1 flips the last flag, so consecutive
                // slashes mirror each other.
                double s = (k % 2 == 0) ? 1 : -1;
                Vec3 c = chest.m_82549_(flat.m_82490_(1.0)).m_82549_(side.m_82490_(
                        s * def.a() * 0.42));
                SlashFx.sunArc(level, c, yaw, 0f, (float) (12 * s),
                        def.a() * 0.5, 0.9, 180, 16, k % 2 == 1);
                for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat,
                        def.a(), def.b()))
                    FormExecutor.hit(p, BR, e, damage);
                // The pitch rises by 0.1 per step, so the third step (k = 2) plays at 1.2.
                sunRoar(level, chest, 0.9f, 1f + k * 0.1f);
            });
        }
    }

    /** Sun 4 — Burning Bones: crescents turning around the player in
     *  place; the final hit bursts. */
    private static void burningBones(ServerPlayer p, FormDef def,
                                     float damage) {
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
                // Each step turns the yaw by a further 90 degrees from the player's current yaw,
                // so four steps cover 0, 90, 180 and 270.
                float yaw = p.m_146908_() + k * 90;
                SlashFx.sunArc(level, c, yaw, 0f, 6f, def.a(), 1.4,
                        180, 14, k % 2 == 0);
                SlashFx.sunArc(level, c.m_82520_(0, 0.2, 0), yaw + 45f, 0f, -6f,
                        def.a() * 0.68, 0.9, 180, 13, k % 2 == 1);
                // Only the step where k equals def.hits() - 1 adds the blaze and flash burst. If
                // def.hits() is 1, the single step is also the bursting one.
                if (k == def.hits() - 1) {
                    SlashFx.blaze(level, c, 2.6, 24, 16);
                    SlashFx.flash(level, c, 0.2, 10, 0xFFFF9020, 6);
                }
                for (LivingEntity e : FormExecutor.targetsAround(p, c,
                        def.a()))
                    FormExecutor.hit(p, BR, e, damage);
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 18,
                        def.a() * 0.5, 0.3, def.a() * 0.5, 0.04);
                sunRoar(level, c, 0.9f, 0.9f + k * 0.1f);
            });
        }
    }

    /** Sun 5 — Sunflower Thrust: hop up, then thrust a line along the
     *  look direction. */
    private static void sunflowerThrust(ServerPlayer p, FormDef def,
                                        float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // The hop and the reset of p.f_19789_ happen now, and the thrust waits 4 ticks so that it
        // comes from the raised position.
        p.m_20334_(flat.f_82479_ * 0.4, 0.7, flat.f_82481_ * 0.4);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        SlashFx.blaze(level, p.m_20182_().m_82520_(0, 0.4, 0), 1.2, 10, 10);
        at(4, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lvl = p.m_284548_();
            Vec3 look = p.m_20154_();
            // chest is read again when the task runs, so the line starts from wherever the hop has
            // carried the player.
            Vec3 chest = p.m_20182_().m_82520_(0, 1.3, 0);
            // thrust the line along the current look direction
            Vec3 tip = chest.m_82549_(look.m_82490_(def.a()));
            SlashFx.streak(lvl, chest, tip, 0.4, 0xFFFFC040, 9);
            SlashFx.inferno(lvl, chest, tip, 0.6, 18, 12);
            SlashFx.spark(lvl, tip, 2.4, 0xFFFFF0B0);
            SlashFx.blaze(lvl, tip, 2.4, 28, 16);
            SlashFx.sunArc(lvl, tip, SlashFx.yawOf(look), p.m_146909_(),
                    0f, 1.8, 0.7, 180, 14, false);
            SlashFx.flash(lvl, tip, 0.3, 12, 0xFFFFD060, 6);
            // The hit line and all the effects share the chest and tip points, so the damaged area
            // matches the drawn streak of length def.a().
            FormExecutor.hitLine(p, BR, chest, tip, def.b(), damage);
            p.f_19789_ = 0;
            lvl.m_6263_(null, tip.f_82479_, tip.f_82480_, tip.f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS,
                    0.6f, 1.4f);
            sunRoar(lvl, chest, 1f, 1.2f);
        });
    }

    /** Sun 6 — Halo Dragon: a fire-dragon dash weaving through the
     *  target area in an S-arc. */
    private static void haloDragon(ServerPlayer p, FormDef def,
                                   float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 side = MoonForms.rotY(flat, 90);
        Vec3 start = p.m_20182_();
        Vec3 off = new Vec3(0, 1.1, 0);
        // One random flip per cast mirrors both the dragon effect and the sideways weave of every
        // hop, so the two stay on the same side.
        boolean flip = p.m_217043_().m_188499_();
        // the dragon runs along the facing while the slashes S-cut below
        SlashFx.fireDragon(level, start.m_82549_(off).m_82546_(flat.m_82490_(2.0)),
                start.m_82549_(off).m_82549_(flat.m_82490_(def.a() + 3.0)),
                0.8, 1.7, 1.3, flip, false, 40);
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_,
                SoundEvents.f_11894_,
                SoundSource.PLAYERS, 0.4f, 1.4f);
        // lunge through 4 stops in a weave
        Set<UUID> struck = new HashSet<>();
        int hops = 4;
        for (int i = 1; i <= hops; i++) {
            final int k = i;
            // Hops run at 0, 3, 6 and 9 ticks. The first one runs synchronously inside this call
            // through at.
            at((i - 1) * 3, () -> {
                if (!p.m_6084_()) return;
                ServerLevel lvl = p.m_284548_();
                Vec3 from = p.m_20182_();
                // t steps through 0.25, 0.5, 0.75 and 1.0. sin(t·2π) gives 1, 0, -1 and 0, so the
                // sideways offsets are 1.8, 0, -1.8 and 0, with the sign reversed when flip is
                // set. The forward distance grows as def.a() * t. Targets are measured from start,
                // the position at cast time, not from the player's current position.
                double t = k / (double) hops;
                Vec3 target = start.m_82549_(flat.m_82490_(def.a() * t))
                        .m_82549_(side.m_82490_(Math.sin(t * Math.PI * 2) * 1.8
                                * (flip ? -1 : 1)));
                Vec3 mv = new Vec3(target.f_82479_ - from.f_82479_, 0,
                        target.f_82481_ - from.f_82481_);
                // When the horizontal gap to the target has a squared length below 0.05, the dash
                // is skipped and the end stays at from. dir then falls back to flat, which avoids
                // taking the direction of a near-zero vector.
                Vec3 end = mv.m_82556_() < 0.05
                        ? from : ThunderForms.dashMove(p, mv.m_82541_(),
                                mv.m_82553_());
                Vec3 dir = mv.m_82556_() < 0.05 ? flat : mv.m_82541_();
                // wide arcing slash through the dash body
                SlashFx.sunArc(lvl, end.m_82549_(off).m_82546_(dir.m_82490_(1.2)),
                        SlashFx.yawOf(dir), 0f,
                        (k % 2 == 0 ? 30f : -30f), 3.2, 1.2, 80, 14,
                        k % 2 == 0);
                // sweep the path for fresh targets
                AABB box = new AABB(from.m_82549_(off), end.m_82549_(off))
                        .m_82400_(def.b() + 1.0);
                for (LivingEntity e : lvl.m_6443_(
                        LivingEntity.class, box,
                        e2 -> FormExecutor.isValidTarget(p, e2))) {
                    if (e.m_20270_(p) <= def.b() + 2.5
                            && struck.add(e.m_20148_())) {
                        FormExecutor.hit(p, BR, e, damage);
                    }
                }
                // A second check around the landing point with a fixed radius of 2.6 catches
                // targets the sweep box missed. It goes through the same struck set.
                for (LivingEntity e : FormExecutor.targetsAround(p,
                        end.m_82549_(off), 2.6))
                    if (struck.add(e.m_20148_()))
                        FormExecutor.hit(p, BR, e, damage);
                sunRoar(lvl, end, 0.9f, 0.9f + k * 0.08f);
            });
        }
    }

    /** Sun 7 — Setting Sun: leaping release with two slashes on the way
     *  up. */
    private static void settingSun(ServerPlayer p, FormDef def,
                                   float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // The leap starts now, but both slashes and the hit are placed at c, which is computed in
        // the same call, so they land at the launch position, not along the leap.
        p.m_20334_(flat.f_82479_ * 0.5, 0.6, flat.f_82481_ * 0.5);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        Vec3 c = p.m_20182_().m_82520_(0, 1.4, 0).m_82549_(flat.m_82490_(0.8));
        float yaw = SlashFx.yawOf(flat);
        SlashFx.sunArc(level, c, yaw, 0f, 90f, def.a(), 1.3, 180,
                18, true);
        SlashFx.sunArc(level, c, yaw, 0f, 90f, def.a() * 0.7, 0.6, 160,
                14, true);
        for (LivingEntity e : FormExecutor.targetsAround(p, c,
                def.a() + 0.6)) FormExecutor.hit(p, BR, e, damage);
        // Eight ticks later, p.f_19789_ is cleared again while the player is still in the air, as
        // long as the guard passes.
        at(8, () -> { if (p.m_6084_()) p.f_19789_ = 0; });
        sunRoar(level, c, 1f, 1f);
    }

    /** Sun 8 — Heat Haze: a forward crescent framed by two flame
     *  rims. */
    private static void heatHaze(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.1, 0);
        float yaw = SlashFx.yawOf(flat);
        // One random value sets the direction flag for the crescent and both flame rims, so all
        // three sweep the same way.
        boolean rev = p.m_217043_().m_188499_();
        SlashFx.sunArc(level, chest.m_82546_(flat.m_82490_(0.5)), yaw, 0f, 42f,
                def.a(), 1.3, def.b(), 16, rev);
        // two offset flame rims, one above and one below the crescent
        SlashFx.flameArc(level, chest.m_82546_(flat.m_82490_(0.5)).m_82520_(0, 0.15, 0),
                yaw + 7f, 0f, 46f, def.a() * 1.08, 0.7, def.b(),
                0xFFFFC060, 12, rev);
        SlashFx.flameArc(level, chest.m_82546_(flat.m_82490_(0.5)).m_82520_(0, -0.15, 0),
                yaw - 7f, 0f, 38f, def.a() * 0.92, 0.7, def.b(),
                0xFFFF7020, 12, rev);
        // The hit arc uses def.a() * 1.1, which reaches a little past the main crescent, between
        // the rims at 1.08 and 0.92.
        for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat,
                def.a() * 1.1, def.b()))
            FormExecutor.hit(p, BR, e, damage);
        level.m_8767_(ParticleTypes.f_123762_,
                chest.f_82479_ + flat.f_82479_ * 2, chest.f_82480_, chest.f_82481_ + flat.f_82481_ * 2,
                10, 1.2, 0.6, 1.2, 0.01);
        sunRoar(level, chest, 1f, 0.9f);
    }

    /** Sun 9 — Beneficent Radiance: rise with a brief slow fall,
     *  slashing on the way, then slam down on the last hit. */
    private static void beneficentRadiance(ServerPlayer p, FormDef def,
                                           float damage) {
        p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // rise and hold with slow falling
        p.m_20334_(flat.f_82479_ * 0.3, 0.8, flat.f_82481_ * 0.3);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // The effect lasts 20 ticks at amplifier 0, long enough to cover the early steps that
        // start after 2 ticks.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_,
                20, 0, false, false, false));
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Each step waits 2 + k * def.interval() ticks, so even the first step is scheduled,
            // not run at once.
            at(2 + i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel lvl = p.m_284548_();
                // each hit sits a little lower and turns further
                Vec3 c = p.m_20182_().m_82520_(0, 1.0 - k * 0.3, 0);
                float yaw = p.m_146908_() + k * 80;
                SlashFx.sunArc(lvl, c, yaw, 0f, 25 - k * 8,
                        def.a() * (0.8 + 0.08 * k), 1.5, 180, 16,
                        k % 2 == 0);
                SlashFx.flameArc(lvl, c.m_82520_(0, 0.4, 0), yaw + 90f, 0f,
                        -20 + k * 6, def.a() * 0.6, 0.9, 150,
                        0xFFFFB020, 12, k % 2 == 1);
                // Targets are looked up within def.a() around a point 0.8 below the step centre,
                // so the hit zone follows the descent.
                for (LivingEntity e : FormExecutor.targetsAround(p,
                        c.m_82520_(0, -0.8, 0), def.a()))
                    FormExecutor.hit(p, BR, e, damage);
                if (k == def.hits() - 1) {
                    // last hit: slam down and burst at the feet
                    p.m_20334_(p.m_20184_().f_82479_, -1.0,
                            p.m_20184_().f_82481_);
                    p.f_19864_ = true;
                    p.f_19789_ = 0;
                    SlashFx.blaze(lvl, p.m_20182_().m_82520_(0, 0.3, 0), 3, 28, 16);
                    SlashFx.flash(lvl, c, 0.25, 12, 0xFFFFA030, 6);
                }
                sunRoar(lvl, c, 0.9f, 0.85f + k * 0.08f);
            });
        }
    }

    /** Sun 10 — Fire Wheel: lunge forward into one wide arc. */
    private static void fireWheel(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        // The lunge and the strike run in the same call, so the arc and the hit area rest on the
        // position read right after the motion is set.
        p.m_20334_(flat.f_82479_ * 0.7, 0.45, flat.f_82481_ * 0.7);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        Vec3 c = p.m_20182_().m_82520_(0, 1.2, 0).m_82549_(flat.m_82490_(1.4));
        float yaw = SlashFx.yawOf(flat);
        SlashFx.sunArc(level, c, yaw, 0f, 90f, def.a(), 1.4, 180,
                14, true);
        SlashFx.blaze(level, c.m_82549_(flat.m_82490_(def.a() * 0.8))
                .m_82520_(0, -0.8, 0), 1.8, 16, 12);
        // The radius def.a() + 0.5 is measured around c, which lies 1.4 ahead along flat, so the
        // area sits in front of the player.
        for (LivingEntity e : FormExecutor.targetsAround(p, c,
                def.a() + 0.5)) FormExecutor.hit(p, BR, e, damage);
        sunRoar(level, c, 1f, 1.2f);
    }

    /** Sun 11 — Fake Rainbow: slip aside at 120 deg, leaving slashes
     *  where the feint started and landing a flame slash. */
    private static void fakeRainbow(ServerPlayer p, FormDef def,
                                    float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 from = p.m_20182_();
        // brief effect while slipping aside
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                14, 4, false, false, true));
        // A random choice picks +120 or -120 degrees from flat, so the slip goes back-left or
        // back-right, never straight ahead.
        Vec3 side = MoonForms.rotY(flat,
                p.m_217043_().m_188499_() ? 120 : -120);
        Vec3 end = ThunderForms.dashMove(p, side, def.a());
        // afterimage slashes where the feint started
        Vec3 off = new Vec3(0, 1.0, 0);
        SlashFx.sunArc(level, from.m_82549_(off), p.m_146908_(), 0f, 70f,
                1.6, 0.7, 180, 16, false);
        SlashFx.sunArc(level, from.m_82549_(off), p.m_146908_() + 90f, 0f, -60f,
                1.3, 0.5, 180, 14, true);
        // the landed slash
        SlashFx.flameArc(level, end.m_82549_(off), p.m_146908_(), 0f, 10f,
                2.6, 0.9, 180, 0xFFFFB020, 12, false);
        level.m_8767_(ParticleTypes.f_123744_,
                from.f_82479_, from.f_82480_ + 1, from.f_82481_, 20, 0.4, 0.6, 0.4, 0.03);
        SlashFx.blaze(level, from.m_82549_(off), 1.8, 16, 12);
        // Damage is dealt within a fixed radius of 3.6 around the start point of the slip, not
        // where the player lands. Only the landed flame arc and the sound are placed at end.
        for (LivingEntity e : FormExecutor.targetsAround(p, from.m_82549_(off),
                3.6)) FormExecutor.hit(p, BR, e, damage);
        sunRoar(level, end, 0.9f, 1.3f);
    }

    /** Sun 12 — Flame Dance: repeated horizontal strokes; the last one
     *  bursts ahead. */
    private static void flameDance(ServerPlayer p, FormDef def, float damage) {
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Same per-step timing as ragingSun. Each stroke re-reads the facing and the position,
            // so the strokes follow a turning player.
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 flat = FormExecutor.flatLook(p);
                Vec3 chest = p.m_20182_().m_82520_(0, 1.2, 0);
                float yaw = SlashFx.yawOf(flat);
                // horizontal strokes, alternating
                SlashFx.sunArc(level, chest.m_82546_(flat.m_82490_(0.4)),
                        yaw, 0f, (k % 2 == 0 ? 80f : 100f), def.a(),
                        1.6, def.b(), 16, k % 2 == 0);
                for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat,
                        def.a(), 75)) FormExecutor.hit(p, BR, e, damage);
                // Only the final stroke adds the blaze ahead, placed at 0.7 × def.a() along flat.
                if (k == def.hits() - 1)
                    SlashFx.blaze(level, chest.m_82549_(flat.m_82490_(def.a() * 0.7)), 2.2, 20, 14);
                sunRoar(level, chest, 1f, k % 2 == 0 ? 0.9f : 1.1f);
            });
        }
    }

    /**
     * A delay of zero or less runs the task synchronously in the caller, so step 0 of a loop
     * happens before perform returns. Any positive delay is handed to FormScheduler.
     */
    private static void at(int delay, Runnable r) {
        if (delay <= 0) r.run();
        else FormScheduler.schedule(delay, r);
    }

    /**
     * Plays two layered sounds at the same point. The second one uses 60% of the volume and 90% of
     * the pitch; for example, volume 1 and pitch 1.2 give 0.6 and 1.08.
     */
    private static void sunRoar(ServerLevel level, Vec3 at,
                                float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11874_, SoundSource.PLAYERS,
                volume * 0.6f, pitch * 0.9f);
    }

    /**
     * The private constructor means the class is only used through its static perform entry point.
     */
    private SunForms() {}
}
