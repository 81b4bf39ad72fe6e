package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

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
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Wind Breathing forms 1-9.
 *
 * <p>The palette is white flashes, mint, lime and green strokes and a deep
 * green under-layer. Every arc is drawn through {@link #layered} or picks its
 * colour from {@link #PALETTE}.
 *
 * <p>Besides the slashes, several forms leave marks on the ground they pass
 * over (see {@link #carve}) and breeze streaks along their path.
 */
public final class WindForms {

    // Palette: white / mint / lime / green / deep.
    public static final int WHITE = 0xFFFFFFFF;
    public static final int MINT  = 0xFFD8FFE4;
    public static final int LIME  = 0xFFB6FF4E;
    public static final int GREEN = 0xFF3FD46A;
    public static final int DEEP  = 0xFF1C9A4C;   // under-layer

    private static final int[] PALETTE =
            {WHITE, MINT, LIME, LIME, GREEN, GREEN, DEEP};

    private static final Breathing BR = Breathing.WIND;

    /** Scale applied to the blade count of every {@link #blades} call. */
    private static final float BLADE_SCALE = 0.5f;

    private WindForms() {}

    /** @return true if the form number was handled. */
    public static boolean perform(ServerPlayer p, FormDef def, float hit) {
        switch (def.number()) {
            case 1 -> dustWhirlwind(p, def, hit);
            case 2 -> claws(p, def, hit);
            case 3 -> stormTree(p, def, hit);
            case 4 -> risingDust(p, def, hit);
            case 5 -> coldMountain(p, def, hit);
            case 6 -> blackWind(p, def, hit);
            case 7 -> tenguWind(p, def, hit);
            case 8 -> galeSlash(p, def, hit);
            case 9 -> idatenTyphoon(p, def, hit);
            // Any number outside 1-9 returns false and performs nothing.
            default -> { return false; }
        }
        return true;
    }

    private static void dustWhirlwind(ServerPlayer p, FormDef def, float hit) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        // from is read before dashMove moves the player, so the trail and hit line span the whole
        // dash.
        Vec3 from = p.m_20182_();
        Vec3 to = ThunderForms.dashMove(p, dir, def.a());
        Vec3 mid = new Vec3(0, 0.9, 0);
        helix(level, from.m_82549_(mid), to.m_82549_(mid), 1.4, 14);
        streaks(level, from.m_82549_(mid), to.m_82549_(mid), 5, 1.3);
        bladesAlong(level, from.m_82549_(mid), to.m_82549_(mid), 1, 1.8);
        carve(level, from, to, 12);
        FormExecutor.hitLine(p, BR, from.m_82549_(mid), to.m_82549_(mid), def.b(), hit);
        gust(level, to, 1.0f);
    }

    /**
     * Mane Claws: four parallel claw lanes laid down one tick apart, each
     * step reaching further ahead. A target is struck at most once.
     */
    private static void claws(ServerPlayer p, FormDef def, float hit) {
        final Vec3 dir = FormExecutor.flatLook(p);
        final Vec3 side = MoonForms.rotY(dir, 90);
        final Vec3 mid = p.m_20182_().m_82520_(0, 1.1, 0);
        final float yaw = SlashFx.yawOf(dir);
        // The set is shared by all four delayed lanes, so a target caught by several lanes is hit
        // only once per cast; form 3 has no such set and hits again on every pulse.
        final Set<UUID> struck = new HashSet<>();
        final double[] avail = {-2.4, -0.8, 0.8, 2.4};
        for (int i = 0; i < 4; i++) {
            final int n = i;
            // Lane 0 has delay 0 and runs at once; lanes 1-3 run on the following ticks and are
            // dropped if the caster is no longer alive by then.
            later(p, i, () -> {
                ServerLevel level = p.m_284548_();
                // The leading edge steps forward by a quarter of def.a() per lane: with def.a() =
                // 8 it sits at 1, 3, 5 and 7 blocks ahead.
                double ahead = 1.0 + n * def.a() / 4.0;
                for (double off : avail) {
                    // The lane arcs sit 1.4 behind the leading edge, and avail spaces the four
                    // lanes 1.6 apart across the side axis.
                    Vec3 c = mid.m_82549_(dir.m_82490_(ahead - 1.4)).m_82549_(side.m_82490_(off));
                    layered(level, c, yaw, 0, 74, 3.0, 0.9, 58.0, off > 0, 9);
                }
                Vec3 center = mid.m_82549_(dir.m_82490_(ahead));
                // Blades at the leading edge.
                blades(level, center, yaw, 6, 3.2, 70);
                for (LivingEntity e : FormExecutor.targetsAround(p, center, 3.4)) {
                    if (struck.add(e.m_20148_())) FormExecutor.hit(p, BR, e, hit);
                }
                if (n == 0) gust(level, mid, 0.9f);
            });
        }
    }

    /**
     * Stormbearing Tree: repeated rings of layered arcs rising around the
     * player, each pulse hitting and lifting nearby targets.
     */
    private static void stormTree(ServerPlayer p, FormDef def, float hit) {
        // One random rotation per cast; each pulse then turns the rings by a further 70 degrees
        // from it.
        float rot = p.m_217043_().m_188501_() * 360;
        for (int t = 0; t < def.hits(); t++) {
            final int n = t;
            later(p, t * def.interval(), () -> {
                ServerLevel level = p.m_284548_();
                Vec3 foot = p.m_20182_();
                // Rings stacked upward from the feet, climbing with each pulse.
                for (int i = 0; i < 4; i++) {
                    // Heights continue across pulses: pulse 0 covers 0.2 to 0.86, pulse 1 starts
                    // at 1.08, so the column keeps climbing.
                    double h = 0.2 + (n * 4 + i) * 0.22;
                    double r = def.a() * (0.55 + i * 0.13);
                    Vec3 c = foot.m_82520_(0, h, 0);
                    layered(level, c, rot + n * 70 + i * 47, 0,
                            (i - 1.5f) * 9f, r, 0.8, 130.0, false, 11);
                }
                Vec3 mid = foot.m_82520_(0, 1.3, 0);
                blades(level, mid, rot + n * 90, 14, def.a(), 180);
                for (LivingEntity e : FormExecutor.targetsAround(p, foot.m_82520_(0, 1, 0), def.a())) {
                    FormExecutor.hit(p, BR, e, hit);
                    // Adds 0.25 upward to the current motion on every pulse, so a target caught by
                    // all pulses is lifted repeatedly.
                    e.m_20256_(e.m_20184_().m_82520_(0, 0.25, 0));
                    e.f_19864_ = true;
                }
                if (n == 0) gust(level, foot, 1.0f);
            });
        }
    }

    /**
     * Rising Dust: a fan of upright arcs in front of the player, ground marks
     * along the look direction, and targets in the arc launched upward.
     */
    private static void risingDust(ServerPlayer p, FormDef def, float hit) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        Vec3 origin = p.m_20182_().m_82520_(0, 1.0, 0);
        float yaw = SlashFx.yawOf(dir);
        // Fan of upright arcs from -66 to +66 degrees.
        for (int i = 0; i < 7; i++) {
            // Offsets step by 22 degrees, from -66 to 66: seven arcs symmetric about the look
            // direction.
            double off = -66 + i * 22;
            Vec3 c = origin.m_82549_(MoonForms.rotY(dir, off).m_82490_(0.8));
            layered(level, c, yaw + (float) off, 0, 82,
                    def.a() * (0.75 + 0.1 * (i % 3)), 0.8, 72.0, (i % 2) == 0, 12);
        }
        Vec3 crest = origin.m_82549_(dir.m_82490_(def.a() * 0.5)).m_82520_(0, 1.6, 0);
        blades(level, crest, yaw, 16, def.a() * 0.6, 80);
        carve(level, p.m_20182_(), p.m_20182_().m_82549_(dir.m_82490_(def.a())), 8);
        for (LivingEntity e : BasicAttack.arcTargets(p, origin, dir, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, hit);
            e.m_20256_(e.m_20184_().m_82520_(0, 0.9, 0));
            e.f_19864_ = true;
        }
        gust(level, origin, 1.1f);
    }

    // ---------------------------------------------------------------------
    // Form 5: the player leaps forward, then a stack of widening rings lands
    // on the ground ahead and slows the targets caught in it.
    // ---------------------------------------------------------------------
    private static void coldMountain(ServerPlayer p, FormDef def, float hit) {
        Vec3 dir = FormExecutor.flatLook(p);
        p.m_20334_(dir.f_82479_ * 0.5, 0.6, dir.f_82481_ * 0.5);
        p.f_19864_ = true;
        gust(p.m_284548_(), p.m_20182_(), 0.6f);
        later(p, 7, () -> {
            ServerLevel level = p.m_284548_();
            // The landing point is taken from where the player is after the 7-tick delay, not from
            // where the leap started.
            Vec3 land = p.m_20182_().m_82549_(dir.m_82490_(1.5));
            land = new Vec3(land.f_82479_, groundY(level, land), land.f_82481_);
            float yaw = p.m_217043_().m_188501_() * 360;
            // Rings widening as they descend toward the ground.
            for (int i = 0; i < 8; i++) {
                // Ring height falls from 3.8 to 0.44 while width grows from 0.45 to 1.08 times
                // def.a(); lower rings also get a longer age.
                double y = 3.8 - i * 0.48;
                double w = def.a() * (0.45 + i * 0.09);
                layered(level, land.m_82520_(0, y, 0), yaw + i * 47, 0, 0,
                        w, 0.55, 160.0, false, 9 + i);
            }
            layered(level, land.m_82520_(0, 0.15, 0), yaw, 0, 0,
                    def.a() + 0.6, 1.4, 180.0, false, 15);
            blades(level, land.m_82520_(0, 0.6, 0), yaw, 18, def.a() + 1.0, 180);
            carveRing(level, land, def.a());
            for (LivingEntity e : FormExecutor.targetsAround(p, land.m_82520_(0, 1, 0), def.a())) {
                FormExecutor.hit(p, BR, e, hit);
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
            p.f_19789_ = 0.0f;
            gust(level, land, 1.0f);
            level.m_6263_(null, land.f_82479_, land.f_82480_, land.f_82481_,
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 0.4f, 1.6f);
        });
    }

    // ---------------------------------------------------------------------
    // Form 6: stacked horizontal bands plus a fan of arcs across the form's
    // half-angle.
    // ---------------------------------------------------------------------
    private static void blackWind(ServerPlayer p, FormDef def, float hit) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        Vec3 mid = p.m_20182_().m_82520_(0, 1.0, 0);
        float yaw = SlashFx.yawOf(dir);
        Vec3 origin = mid.m_82546_(dir.m_82490_(0.6));
        // Four stacked bands.
        for (int i = 0; i < 4; i++) {
            // Band offsets (i - 1.5) * 0.32 give -0.48, -0.16, 0.16 and 0.48, centred on origin.
            layered(level, origin.m_82520_(0, (i - 1.5) * 0.32, 0), yaw, 0,
                    10 - i * 7, def.a() * (0.86 + i * 0.07), 1.0, def.b(),
                    false, 12 + i);
        }
        // The fan: arcs spread across the half-angle.
        double half = Math.toRadians(def.b());
        // The bound is inclusive, so eight arcs cover both edges: with def.b() = 60 they sit
        // 120/7, about 17 degrees, apart.
        for (int i = 0; i <= 7; i++) {
            double a = -half + (2 * half) * i / 7.0;
            Vec3 d2 = MoonForms.rotY(dir, Math.toDegrees(a));
            Vec3 c2 = origin.m_82549_(d2.m_82490_(def.a() * 0.95));
            float y2 = SlashFx.yawOf(MoonForms.rotY(d2, 90));
            SlashFx.arc(level, c2, y2 + 90, i * 50, 90, 0.9, 0.30, 80.0,
                    pick(level.f_46441_), 10, false);
        }
        blades(level, mid.m_82549_(dir.m_82490_(def.a() * 0.55)), yaw, 22,
                def.a() * 0.7, def.b());
        for (LivingEntity e : BasicAttack.arcTargets(p, mid, dir, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, hit);
        }
        gust(level, mid, 1.1f);
    }

    // ---------------------------------------------------------------------
    // Form 7: a vertical loop of arcs in front of the player; targets below
    // it are knocked away and up.
    // ---------------------------------------------------------------------
    private static void tenguWind(ServerPlayer p, FormDef def, float hit) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        float yaw = SlashFx.yawOf(dir);
        Vec3 center = p.m_20182_().m_82549_(dir.m_82490_(3.2)).m_82520_(0, 2.6, 0);
        // Vertical rings.
        for (int i = 0; i < 3; i++) {
            layered(level, center, yaw, i * 40, 90,
                    def.a() * (0.65 + i * 0.13), 1.0 - i * 0.2, 180.0,
                    i == 1, 14 - i);
        }
        // Ten arcs placed around the loop in the vertical plane.
        Vec3 up = new Vec3(0, 1, 0);
        for (int i = 0; i < 10; i++) {
            // Ten arcs 36 degrees apart on a circle of 0.75 * def.a() in the plane of dir and up.
            double a = (2 * Math.PI) * i / 10.0;
            Vec3 off = dir.m_82490_(Math.cos(a) * def.a() * 0.75)
                    .m_82549_(up.m_82490_(Math.sin(a) * def.a() * 0.75));
            SlashFx.arc(level, center.m_82549_(off), yaw + 90, i * 60, 90,
                    0.8, 0.3, 90.0, pick(level.f_46441_), 12, false);
        }
        blades(level, center, yaw, 20, def.a(), 180);
        // The search centre is 1.4 below the loop centre, nearer the ground in front of the
        // player.
        for (LivingEntity e : FormExecutor.targetsAround(p, center.m_82520_(0, -1.4, 0), def.a())) {
            FormExecutor.hit(p, BR, e, hit);
            Vec3 away = e.m_20182_().m_82546_(p.m_20182_()).m_82541_();
            // Horizontal motion is replaced, not added to, so knockback does not depend on the
            // target's prior speed.
            e.m_20334_(away.f_82479_ * 1.2, 0.7, away.f_82481_ * 1.2);
            e.f_19864_ = true;
        }
        gust(level, center, 1.2f);
    }

    // ---------------------------------------------------------------------
    // Form 8: a short dash ending in a disc of shrinking, rotated rings.
    // ---------------------------------------------------------------------
    private static void galeSlash(ServerPlayer p, FormDef def, float hit) {
        ServerLevel level = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        Vec3 from = p.m_20182_();
        // The dash length is fixed at 3.5, unlike form 1, which dashes def.a().
        Vec3 to = ThunderForms.dashMove(p, dir, 3.5);
        Vec3 c = to.m_82520_(0, 1.0, 0);
        float yaw = SlashFx.yawOf(dir);
        // Rings stepping down and shrinking.
        for (int i = 0; i < 6; i++) {
            // Radius shrinks from 1.0 to 0.30 times def.a() and width from 1.2 to 0.55 over the
            // six rings.
            layered(level, c.m_82520_(0, -0.12 * i, 0), yaw + i * 72, 0, 6,
                    def.a() * (1.0 - i * 0.14), 1.2 - i * 0.13, 115.0,
                    false, 12 + i);
        }
        streaks(level, from.m_82520_(0, 1.0, 0), c, 6, 1.2);
        blades(level, c, yaw, 24, def.a() * 0.85, 180);
        for (LivingEntity e : BasicAttack.arcTargets(p, c, dir, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, hit);
        }
        gust(level, c, 1.2f);
    }

    // ---------------------------------------------------------------------
    // Form 9: the player is launched up with slow falling, then five waves
    // of slashes strike the ground ahead of him.
    // ---------------------------------------------------------------------
    private static void idatenTyphoon(ServerPlayer p, FormDef def, float hit) {
        Vec3 dir = FormExecutor.flatLook(p);
        // 1. Lift: launch that does NOT deal its own damage.
        p.m_20334_(dir.f_82479_ * 0.3, 1.25, dir.f_82481_ * 0.3);
        p.f_19864_ = true;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 50, 0,
                false, false, false));
        // 2. A rising column around the launch point.
        ServerLevel level = p.m_284548_();
        Vec3 foot = p.m_20182_();
        helix(level, foot.m_82520_(0, 0.3, 0), foot.m_82520_(0, 6.0, 0), 1.2, 10);
        gust(level, foot, 0.8f);
        // 3. Five waves, three ticks apart, each dealing a quarter of the damage.
        for (int i = 0; i < 5; i++) {
            final int n = i;
            // Waves fire at ticks 9, 12, 15, 18 and 21.
            later(p, 9 + i * 3, () -> {
                ServerLevel lv = p.m_284548_();
                RandomSource r = p.m_217043_();
                // Each wave reads the player's current airborne position and finds the ground
                // below it, so the waves follow the player's drift.
                Vec3 sky = p.m_20182_();
                Vec3 g = new Vec3(sky.f_82479_, groundY(lv, sky), sky.f_82481_)
                        .m_82549_(dir.m_82490_(1.5));
                for (int k = 0; k < 4; k++) {
                    layered(lv, g.m_82520_(0, 0.3 + k * 0.8, 0),
                            r.m_188501_() * 360,
                            0, (r.m_188501_() - 0.5f) * 20,
                            def.a() * (0.55 + k * 0.14), 1.0, 150.0,
                            n % 2 == 1, 12);
                }
                for (int k = 0; k < 7; k++) {
                    Vec3 tgt = g.m_82520_((r.m_188500_() - 0.5) * def.a() * 1.5, 0,
                            (r.m_188500_() - 0.5) * def.a() * 1.5);
                    SlashFx.streak(lv, sky.m_82520_(0, 1, 0), tgt,
                            0.30, pick(r), 8);
                }
                blades(lv, g.m_82520_(0, 1.5, 0), r.m_188501_() * 360,
                        16, def.a(), 180);
                // The ring of ground marks is laid only once, on the first wave.
                if (n == 0) carveRing(lv, g, def.a() * 0.8);
                for (LivingEntity e : FormExecutor.targetsAround(p, g.m_82520_(0, 1, 0), def.a())) {
                    // Five waves at 0.25 each add up to 1.25 times hit on a target caught by all
                    // of them.
                    FormExecutor.hit(p, BR, e, hit * 0.25f);
                }
                gust(lv, g, 0.9f);
            });
        }
    }

    // ---------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------

    /** Run now, or after a delay only if the caster is still alive. */
    private static void later(ServerPlayer p, int delay, Runnable r) {
        // A non-positive delay runs the task synchronously, before this method returns, so callers
        // must not rely on it being deferred.
        if (delay <= 0) { r.run(); return; }
        FormScheduler.schedule(delay, () -> {
            // The liveness check happens when the task fires, not when it is scheduled.
            if (p.m_6084_()) r.run();
        });
    }

    /** One draw from the palette. */
    private static int pick(RandomSource r) {
        // LIME and GREEN appear twice in PALETTE, so each is drawn with 2/7 chance and the others
        // with 1/7.
        return PALETTE[r.m_188503_(PALETTE.length)];
    }

    /**
     * Draws one arc as three stacked strokes: a wide deep-green under-layer,
     * a narrower lime body and a thin white line on top, each slightly
     * shorter-lived than the one below.
     */
    private static void layered(ServerLevel level, Vec3 c, float yaw,
                                float pitch, float roll, double r, double base,
                                double half, boolean sw, int age) {
        // Layer ages step down by two: with age 9 the layers last 11, 9 and 7 ticks.
        SlashFx.arc(level, c, yaw, pitch, roll, r, base,
                half, DEEP, age + 2, sw);
        SlashFx.arc(level, c, yaw, pitch, roll + 3, r * 0.97, base * 0.65,
                half - 4, LIME, age, sw);
        SlashFx.arc(level, c, yaw, pitch, roll - 2, r * 1.00, base * 0.24,
                half - 8, WHITE, age - 2, sw);
    }

    /**
     * Randomly placed and oriented small arcs around a centre.
     *
     * @param count   blades before scaling (at least one is drawn)
     * @param scatter base radius of each blade arc
     * @param arcDeg  maximum yaw deviation from the given direction
     */
    static void blades(ServerLevel level, Vec3 from, float yaw, int count,
                       double scatter, double arcDeg) {
        RandomSource r = level.f_46441_;
        // Every blade count is halved and rounded, with a floor of one: 6 gives 3, 2 gives 1, and
        // 0 still gives 1.
        count = Math.max(1, Math.round(count * BLADE_SCALE));
        for (int i = 0; i < count; i++) {
            float v = yaw + (float) ((r.m_188500_() * 2 - 1) * arcDeg);
            float roll = (r.m_188501_() - 0.5f) * 150f;
            float pitch = (r.m_188501_() - 0.5f) * 40f;
            double rr = scatter * (0.5 + r.m_188500_() * 0.7);
            Vec3 c = from.m_82520_((r.m_188500_() - 0.5) * 1.2, (r.m_188500_() - 0.5) * 1.2,
                    (r.m_188500_() - 0.5) * 1.2);
            int col = pick(r);
            SlashFx.arc(level, c, v, pitch, roll, rr, 0.12 + r.m_188500_() * 0.28,
                    18 + r.m_188500_() * 40, col, 7 + r.m_188503_(7), r.m_188499_());
        }
    }

    /** Blades scattered along a line. */
    private static void bladesAlong(ServerLevel level, Vec3 from, Vec3 to,
                                    int perBlock, double scatter) {
        Vec3 d = to.m_82546_(from);
        // Sample count comes from line length: a length of 8 with perBlock 1 gives n = 4, so five
        // points. Any line, even zero length, gets at least three points.
        int n = (int) Math.max(2, d.m_82553_() * perBlock / 2);
        float yaw = SlashFx.yawOf(d);
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.m_82549_(d.m_82490_((double) i / n));
            // A count of 2 becomes one blade after BLADE_SCALE.
            blades(level, at, yaw, 2, scatter, 180);
        }
    }

    /**
     * A spiral of arcs along a line, each segment rotated a further 52
     * degrees.
     *
     * @param life lifetime of each arc in ticks
     */
    static void helix(ServerLevel level, Vec3 from, Vec3 to, double r, int life) {
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Shorter spans would give a near-zero direction, so nothing is drawn.
        if (len < 0.1) return;
        Vec3 dir = d.m_82490_(1 / len);
        // For a near-vertical line the horizontal part is almost zero, so the yaw is taken from +Z
        // rather than from that tiny vector.
        float yaw = SlashFx.yawOf(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_ < 1e-4
                ? new Vec3(0, 0, 1) : dir);
        boolean vertical = Math.abs(dir.f_82480_) > 0.9;
        // Points run from 0 to n inclusive: a 5.7-block span gives n = 6 and seven arcs, and short
        // spans still get at least four.
        int n = (int) Math.max(3, len / 0.85);
        RandomSource rng = level.f_46441_;
        for (int i = 0; i <= n; i++) {
            Vec3 c = from.m_82549_(d.m_82490_((double) i / n));
            float ang = i * 52f;
            int col = pick(rng);
            // White strokes are drawn thinner than the coloured ones.
            double body = col == WHITE ? 0.15 : 0.32;
            if (vertical) {
                SlashFx.arc(level, c, ang, 0, 0, r, body, 75.0, col, life, false);
            } else {
                SlashFx.arc(level, c, yaw + 90f, ang, 90, r, body, 75.0, col,
                        life, false);
            }
        }
    }

    /** Parallel streaks from `from` to `to`, each randomly offset. */
    private static void streaks(ServerLevel level, Vec3 from, Vec3 to, int count,
                                double spread) {
        RandomSource r = level.f_46441_;
        for (int i = 0; i < count; i++) {
            // Vertical offset is half the horizontal spread, and the same offset is applied at
            // both ends, so streaks stay parallel to the line.
            Vec3 off = new Vec3((r.m_188500_() - 0.5) * spread * 2,
                    (r.m_188500_() - 0.5) * spread, (r.m_188500_() - 0.5) * spread * 2);
            SlashFx.streak(level, from.m_82549_(off), to.m_82549_(off),
                    0.08 + r.m_188500_() * 0.15, pick(r), 7 + r.m_188503_(5));
        }
    }

    /**
     * Ground marks along a line: block particles of whatever lies below each
     * point, plus a puff of cloud.
     */
    private static void carve(ServerLevel level, Vec3 from, Vec3 to, int perStep) {
        Vec3 d = to.m_82546_(from);
        // A zero-length line, as carveRing passes, still gives n = 2, so three identical samples
        // at one point.
        int n = (int) Math.max(2, d.m_82553_() / 1.2);
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.m_82549_(d.m_82490_((double) i / n));
            // The block half a block below each sample point decides the particle.
            BlockState below = level.m_8055_(BlockPos.m_274561_(
                    at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
            // Block particles are only sent when the state below fails m_60795_; the cloud puff is
            // sent either way.
            if (!below.m_60795_()) {
                level.m_8767_(
                        new BlockParticleOption(ParticleTypes.f_123794_, below),
                        at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, perStep, 0.5, 0.2, 0.5, 0.25);
            }
            level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 2,
                    0.4, 0.2, 0.4, 0.04);
        }
    }

    /** Ground marks on twelve points of a ring around an impact point. */
    private static void carveRing(ServerLevel level, Vec3 c, double r) {
        for (int i = 0; i < 12; i++) {
            double a = (2 * Math.PI) * i / 12;
            Vec3 at = c.m_82520_(Math.cos(a) * r * 0.8, 0, Math.sin(a) * r * 0.8);
            carve(level, at, at, 6);
        }
    }

    /** Walks down through air for at most eight blocks. */
    private static double groundY(ServerLevel level, Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        // At most eight steps, so over a deeper drop the result is eight blocks below the start
        // rather than the real floor.
        for (int i = 0; i < 8 && level.m_8055_(pos.m_7495_()).m_60795_(); i++) {
            pos = pos.m_7495_();
        }
        // The result is a whole block y, not the fractional y passed in.
        return pos.m_123342_();
    }

    private static void gust(ServerLevel level, Vec3 at, float s) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12317_, SoundSource.PLAYERS, s, 0.7f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11886_, SoundSource.PLAYERS, s * 0.35f, 1.6f);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                10, 0.7, 0.4, 0.7, 0.1);
    }
}
