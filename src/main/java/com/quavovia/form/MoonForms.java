/*
 * Turns a numbered Moon Breathing form into timed particle arcs, streaks and moons, and applies
 * damage to entities in each form's area. perform picks a form by number, and each form reads its
 * reach, angle, hit count and delay from the FormDef. Single-shot forms draw and hit right away.
 * Multi-wave forms queue steps through later, which runs a zero delay at once and otherwise goes
 * through FormScheduler. Some forms record the player's look and position when cast, and later
 * steps reuse them; a few keep UUID sets that these steps share so an entity is not struck twice.
 */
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Moon Breathing forms, built on {@link FormExecutor}/{@link SlashFx}. Lower forms
 * use a pink trail with yellow moons; forms 7 and above use lavender with cyan moons.
 */
public final class MoonForms {
    public static final int PINK = -874801;
    public static final int YELLOW = -7558;
    public static final int LAVENDER = -3760897;
    public static final int CYAN = -7936769;
    /**
     * Every hit in this class goes through FormExecutor.hit with this value.
     */
    private static final Breathing BR = Breathing.MOON;

    /**
     * Returns true once a form has run or been queued. Any number without a case, such as 4, 11 to
     * 13 or 15, returns false and does nothing. Forms 5 and 14 share vortex and differ only in arm
     * count and colors.
     */
    public static boolean perform(ServerPlayer player, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> form1(player, def, damage);
            case 2 -> form2(player, def, damage);
            case 3 -> form3(player, def, damage);
            case 5 -> vortex(player, def, damage, 3, PINK, YELLOW);
            case 6 -> form6(player, def, damage);
            case 7 -> form7(player, def, damage);
            case 8 -> form8(player, def, damage);
            case 9 -> form9(player, def, damage);
            case 10 -> form10(player, def, damage);
            case 14 -> vortex(player, def, damage, 4, LAVENDER, CYAN);
            case 16 -> form16(player, def, damage);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Trail color: lavender for forms 7 and above, pink otherwise. */
    private static int trail(FormDef def) { return def.number() >= 7 ? LAVENDER : PINK; }

    /**
     * Form 7 and above get CYAN, lower forms YELLOW. Only form1 calls this helper and trail, so
     * the same def gives one color scheme for both.
     */
    private static int moonColor(FormDef def) { return def.number() >= 7 ? CYAN : YELLOW; }

    /** A single wide slash with moons scattered along its arc. */
    private static void form1(ServerPlayer player, FormDef def, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 flat = FormExecutor.flatLook(player);
        Vec3 chest = chest(player);
        float yaw = SlashFx.yawOf(flat);
        // The arc center sits 0.6 along the look line from the chest, offset so the crescent's
        // sweep falls in front of the player.
        Vec3 c = chest.m_82546_(flat.m_82490_(0.6));
        // The drawn arc is larger than the hit area, with radius a+0.6 and half-angle b+10, so the
        // visual covers the edges of the real hit arc.
        slash(level, c, yaw, 6f, def.a() + 0.6, 1.6, def.b() + 10, trail(def), false, 13);
        moonsOnArc(level, c, yaw, 6f, def.a() + 0.6, def.b() + 10, 14, moonColor(def), 0.3, 0.9);
        // Damage uses the unshifted chest and the plain a and b values, not the enlarged visual
        // values.
        hitArc(player, chest, flat, def.a(), def.b(), damage);
    }

    /** Successive slashes at alternating rolls, one per hit. */
    private static void form2(ServerPlayer player, FormDef def, float damage) {
        float[] rolls = {40f, -40f, 72f};   // roll of each successive slash
        // Each hit reads the player's look and position when it runs, so turning between hits aims
        // the next slash.
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            later(player, i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                Vec3 flat = FormExecutor.flatLook(player);
                Vec3 chest = chest(player);
                float yaw = SlashFx.yawOf(flat);
                // The roll cycles through the array. With hits=4 the rolls are 40, -40, 72, 40,
                // and the odd hits 1 and 3 draw reversed.
                float roll = rolls[k % rolls.length];
                Vec3 c = chest.m_82546_(flat.m_82490_(0.5));
                slash(level, c, yaw, roll, def.a() + 0.5, 1.3, def.b() + 10, PINK, k % 2 == 1, 11);
                moonsOnArc(level, c, yaw, roll, def.a() + 0.5, def.b() + 10, 9, YELLOW, 0.3, 0.8);
                hitArc(player, chest, flat, def.a(), def.b(), damage);
            });
        }
    }

    /** Large crescents, the first raised and the second lowered and reversed. */
    private static void form3(ServerPlayer player, FormDef def, float damage) {
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            later(player, i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                Vec3 flat = FormExecutor.flatLook(player);
                // first crescent sits higher, later ones lower
                Vec3 c = chest(player).m_82520_(0, k == 0 ? 0.35 : -0.2, 0).m_82546_(flat.m_82490_(0.8));
                float yaw = SlashFx.yawOf(flat);
                // Only the first crescent rolls +5. Every later one rolls -5, but only the second
                // (k==1) is drawn reversed.
                float roll = k == 0 ? 5f : -5f;
                slash(level, c, yaw, roll, def.a() + 0.8, 2.2, def.b() + 10, PINK, k == 1, 13);
                moonsOnArc(level, c, yaw, roll, def.a() + 0.8, def.b() + 10, 18, YELLOW, 0.35, 1.0);
                // chest(player) is recomputed here instead of reusing c, which was already raised
                // and offset.
                hitArc(player, chest(player), flat, def.a(), def.b(), damage);
            });
        }
    }

    /** Arcs radiating around the player in several arms, growing outward with each wave. */
    private static void vortex(ServerPlayer player, FormDef def, float damage, int arms, int trailCol, int moonCol) {
        RandomSource rnd = player.m_217043_();
        float base = rnd.m_188501_() * 360f;   // random starting angle per use
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // The center is recomputed each wave, so the vortex follows the player, while base and
            // rnd are fixed when the form is cast.
            later(player, i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                Vec3 c = player.m_20182_().m_82520_(0, 0.9, 0);
                // The radius grows linearly from 1.5 toward a over the waves. With a=6 and hits=3
                // it gives 3.0, 4.5, then 6.0.
                double r = 1.5 + (def.a() - 1.5) * (k + 1) / def.hits();
                for (int j = 0; j < arms; j++) {
                    float yaw = base + k * 55 + j * (360f / arms);     // arms rotate with each wave
                    float roll = (rnd.m_188501_() - 0.5f) * 16f;
                    double y = (rnd.m_188500_() - 0.4) * 0.8;
                    // Arms are spaced 360/arms apart, so 120° for form 5 and 90° for form 14. The
                    // arc width is at least 1.0 and scales at 0.22 of the radius.
                    SlashFx.arc(level, c.m_82520_(0, y, 0), yaw, 0, roll, r, Math.max(1.0, r * 0.22), 75, trailCol, 12, false);
                    // A narrower white arc is drawn 4° ahead, slightly inside and slightly higher,
                    // over each colored arm.
                    SlashFx.arc(level, c.m_82520_(0, y + 0.05, 0), yaw + 4, 0, roll, r * 0.93, Math.max(0.35, r * 0.07), 65, 0xFF_FF_FF_FF, 9, false);
                    // The moon count grows with the radius: r=3 gives 3+1=4 moons, and r=6 gives
                    // 3+3=6.
                    moonsOnArc(level, c.m_82520_(0, y, 0), yaw, roll, r, 75, 3 + (int) (r * 0.6), moonCol, 0.3, 0.6 + r * 0.06);
                }
                // Targets are not tracked across waves, so an entity within r is hit again by
                // every wave.
                for (LivingEntity e : FormExecutor.targetsAround(player, c, r)) {
                    FormExecutor.hit(player, BR, e, damage);
                }
            });
        }
    }

    /** Bursts of small randomly oriented slashes scattered through the front cone. */
    private static void form6(ServerPlayer player, FormDef def, float damage) {
        for (int i = 0; i < def.hits(); i++) {
            later(player, i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                RandomSource rnd = player.m_217043_();
                Vec3 flat = FormExecutor.flatLook(player);
                Vec3 chest = chest(player);
                float yaw = SlashFx.yawOf(flat);
                // Each burst draws four arcs at random points between 2.0 and a away, within b
                // degrees of the look line. Their heights are offset by -0.5 up to +1.5.
                for (int j = 0; j < 4; j++) {
                    Vec3 at = inCone(chest, flat, 2.0, def.a(), def.b(), rnd)
                            .m_82520_(0, rnd.m_188500_() * 2.0 - 0.5, 0);
                    // Yaw and roll are each jittered by up to ±70°, and the radius falls between
                    // 1.2 and 2.2.
                    float y2 = yaw + (rnd.m_188501_() - 0.5f) * 140;
                    float roll = (rnd.m_188501_() - 0.5f) * 140;
                    double rad = 1.2 + rnd.m_188500_();
                    SlashFx.arc(level, at, y2, 0, roll, rad, 0.6, 60, PINK, 9, rnd.m_188499_());
                    moonsOnArc(level, at, y2, roll, rad, 60, 2, YELLOW, 0.3, 0.7);
                }
                // The visual scatter is random, but damage uses the same fixed arc test as form1.
                hitArc(player, chest, flat, def.a(), def.b(), damage);
            });
        }
    }

    /** Five lines of rising blades that advance outward over several ticks. */
    private static void form7(ServerPlayer player, FormDef def, float damage) {
        // The look direction and feet position are fixed at cast, so all six steps advance along
        // the original lines even if the player moves.
        Vec3 flat = FormExecutor.flatLook(player);
        Vec3 start = player.m_20182_();
        // five lines fanned across the front
        double[] angles = {-32, -16, 0, 16, 32};
        int steps = 6;
        // There is one UUID set per line, shared by all six scheduled steps. An entity can be
        // struck once by each of the five lines.
        Set<UUID>[] struck = new Set[angles.length];
        for (int l = 0; l < angles.length; l++) struck[l] = new HashSet<>();
        for (int s = 1; s <= steps; s++) {
            // Step s of 6 reaches a*s/6. With a=12 the blades land at 2, 4, 6, 8, 10 and 12, plus
            // the 1-block offset below.
            double dist = def.a() * s / steps;
            // Step s runs after a delay of s-1 ticks, so the first step runs immediately inside
            // later.
            later(player, s - 1, () -> {
                ServerLevel level = player.m_284548_();
                RandomSource rnd = player.m_217043_();
                for (int l = 0; l < angles.length; l++) {
                    Vec3 dir = rotY(flat, angles[l]);
                    // Blades start one block beyond dist, so the nearest one is never at the
                    // player's feet.
                    Vec3 g = start.m_82549_(dir.m_82490_(dist + 1));
                    double h = 1.8 + rnd.m_188500_() * 1.4;   // random blade height
                    // a tall colored streak with a shorter white one behind it
                    SlashFx.streak(level, g, g.m_82549_(dir.m_82490_(0.4)).m_82520_(0, h, 0), 0.5, LAVENDER, 11);
                    SlashFx.streak(level, g.m_82549_(dir.m_82490_(-0.5)), g.m_82520_(0, h * 0.6, 0), 0.25, 0xFF_FF_FF_FF, 8);
                    if (rnd.m_188503_(3) == 0) {
                        moon(level, g.m_82520_(0, h, 0), SlashFx.yawOf(flat), 0.3 + rnd.m_188500_() * 0.4, CYAN);
                    }
                    groundBurst(level, g, 4);
                    // The hit box is built around each blade's foot point and extended 3 upward.
                    AABB box = new AABB(g, g).m_82377_(1.2, 0, 1.2).m_82363_(0, 3, 0);
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                            e -> FormExecutor.isValidTarget(player, e))) {
                        if (struck[l].add(e.m_20148_())) {      // each line hits an entity only once
                            FormExecutor.hit(player, BR, e, damage);
                        }
                    }
                }
            });
        }
    }

    /** One large, thick slash densely covered in moons. */
    private static void form8(ServerPlayer player, FormDef def, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 flat = FormExecutor.flatLook(player);
        Vec3 chest = chest(player);
        float yaw = SlashFx.yawOf(flat);
        Vec3 c = chest.m_82546_(flat.m_82490_(1.0));
        slash(level, c, yaw, 10f, def.a() + 1.0, 2.8, def.b() + 10, LAVENDER, false, 16);
        moonsOnArc(level, c, yaw, 10f, def.a() + 1.0, def.b() + 10, 26, CYAN, 0.4, 1.2);
        hitArc(player, chest, flat, def.a(), def.b(), damage);
    }

    /** Waves of falling blades striking random points in the front cone. */
    private static void form9(ServerPlayer player, FormDef def, float damage) {
        // As in form7, the aim and origin are captured at cast, so every wave lands in the
        // original cone.
        Vec3 flat0 = FormExecutor.flatLook(player);
        Vec3 start = player.m_20182_();
        for (int i = 0; i < def.hits(); i++) {
            later(player, i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                RandomSource rnd = player.m_217043_();
                // A fresh set per wave means an entity caught by several of this wave's five
                // impacts is hit once, but it can be hit again in a later wave.
                Set<UUID> wave = new HashSet<>();
                for (int j = 0; j < 5; j++) {
                    Vec3 g = inCone(start, flat0, 2.5, def.a(), def.b(), rnd);   // random impact point
                    float yaw = SlashFx.yawOf(flat0) + (rnd.m_188501_() - 0.5f) * 60;
                    SlashFx.streak(level, g.m_82520_(0, 5.5, 0), g, 0.6, LAVENDER, 10);   // blade falling to the ground
                    SlashFx.arc(level, g.m_82520_(0, 1.0, 0), yaw, 0, 90, 1.6, 0.7, 60, LAVENDER, 8, rnd.m_188499_());
                    moon(level, g.m_82520_(0, 3.0 + rnd.m_188500_() * 2, 0), SlashFx.yawOf(flat0),
                            0.4 + rnd.m_188500_() * 0.5, CYAN);
                    groundBurst(level, g, 6);
                    // Each impact checks a radius of 1.8 around a point one block above the ground
                    // point.
                    for (LivingEntity e : FormExecutor.targetsAround(player, g.m_82520_(0, 1.0, 0), 1.8)) {
                        if (wave.add(e.m_20148_())) FormExecutor.hit(player, BR, e, damage);
                    }
                }
            });
        }
    }

    /** Spinning vertical rings that sweep forward along the look line, hitting and slowing once per entity. */
    private static void form10(ServerPlayer player, FormDef def, float damage) {
        Vec3 flat = FormExecutor.flatLook(player);
        Vec3 start = player.m_20182_().m_82549_(flat.m_82490_(1.5));   // the sweep starts just ahead of the player
        float yaw = SlashFx.yawOf(flat);
        double radius = def.b();
        int steps = 8;
        Set<UUID> struck = new HashSet<>();   // each entity is hit once per sweep
        for (int s = 0; s < steps; s++) {
            final int k = s;
            later(player, s, () -> {
                ServerLevel level = player.m_284548_();
                RandomSource rnd = player.m_217043_();
                double d = def.a() * k / (steps - 1);   // advance over the full reach
                Vec3 base = start.m_82549_(flat.m_82490_(d));
                for (int layer = 0; layer < 3; layer++) {
                    double r = radius * (1.0 - layer * 0.17);   // each layer slightly smaller
                    // Each smaller layer sits 0.8 further back along the look line, and its center
                    // is raised by 0.8 of its own radius. With radius 3 the layers have radii 3.0,
                    // 2.49 and 1.98.
                    Vec3 c = base.m_82546_(flat.m_82490_(layer * 0.8)).m_82520_(0, r * 0.8, 0);
                    // The spin advances 47° per step and is offset 30° per layer, so the rings
                    // appear to rotate as they travel.
                    float spin = k * 47 + layer * 30;
                    float tilt = 18 + layer * 6;
                    SlashFx.arc(level, c, yaw + 90 + tilt, spin, 90, r, Math.max(0.5, r * 0.25), 180,
                            layer == 0 ? LAVENDER : -2308865, 5, layer % 2 == 1);
                    if (layer == 0) {
                        for (int t = 0; t < 8; t++) {   // ring of moons around the outer layer
                            double a = Math.toRadians(spin + t * 45);
                            // The moons lie in the plane formed by the horizontal sideways vector
                            // and vertical, at 45° spacing and 1.05 times the outer radius.
                            Vec3 side = rotY(flat, 90);
                            Vec3 at = c.m_82549_(side.m_82490_(Math.cos(a) * r * 1.05)).m_82520_(0, Math.sin(a) * r * 1.05, 0);
                            moon(level, at, yaw, 0.25 + rnd.m_188500_() * 0.2, CYAN);
                        }
                    }
                }
                // This is the previous step's ground point, clamped to the start on step 0, so the
                // streak joins consecutive steps. With a=14 and 8 steps each step is 2 long.
                Vec3 g0 = start.m_82549_(flat.m_82490_(Math.max(0, d - def.a() / (steps - 1))));
                SlashFx.streak(level, g0.m_82520_(0, 0.05, 0), base.m_82520_(0, 0.05, 0), 0.35, LAVENDER, 14);   // ground trail from the previous step
                groundBurst(level, base, 8);
                // hit and slow everything in the column above this step
                AABB box = new AABB(base, base).m_82377_(radius + 0.6, 0, radius + 0.6)
                        .m_82363_(0, radius * 2, 0);
                // The column is centered on this step's ground point and widened by 0.6 past the
                // ring radius on each horizontal side.
                for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                        e -> FormExecutor.isValidTarget(player, e))) {
                    // struck is shared by all 8 steps, so the damage and the slowing effect apply
                    // only the first time an entity is inside a column.
                    if (struck.add(e.m_20148_())) {
                        FormExecutor.hit(player, BR, e, damage);
                        // Slowness for 40 ticks at amplifier 2.
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                    }
                }
                // The sound plays twice per sweep, at step 0 and at step 4 (steps/2).
                if (k == 0 || k == steps / 2) {
                    level.m_6263_(null, base.f_82479_, base.f_82480_, base.f_82481_, SoundEvents.f_11998_,
                            SoundSource.PLAYERS, 0.8f, 0.7f);
                }
            });
        }
    }

    /** An opening slash followed by pillars of blades falling at points fanned across the front. */
    private static void form16(ServerPlayer player, FormDef def, float damage) {
        ServerLevel level0 = player.m_284548_();
        Vec3 flat = FormExecutor.flatLook(player);
        Vec3 chest = chest(player);
        float yaw = SlashFx.yawOf(flat);
        // The opening slash uses fixed numbers, not a and b, and runs immediately on the cast
        // tick.
        slash(level0, chest.m_82546_(flat.m_82490_(0.4)), yaw, 80, 3.2, 1.4, 70, LAVENDER, false, 12);
        Vec3 start = player.m_20182_();
        int beams = def.hits();
        for (int i = 0; i < beams; i++) {
            // fan across the front, alternating near and far
            double ang = -50 + 100.0 * i / Math.max(1, beams - 1);
            // Even-indexed beams land at 0.45a and odd ones at 0.75a, giving the near and far
            // alternation.
            double dist = def.a() * (0.45 + (i % 2) * 0.3);
            // Ground points are computed at cast, so each pillar's position is fixed even though
            // its effects run later.
            Vec3 g = start.m_82549_(rotY(flat, ang).m_82490_(dist));
            // The delay starts at 4, so every pillar is scheduled after the opening slash instead
            // of running inline.
            later(player, 4 + i * def.interval(), () -> {
                ServerLevel level = player.m_284548_();
                RandomSource rnd = player.m_217043_();
                // a thick colored pillar with a thin white core
                SlashFx.streak(level, g.m_82520_(0, 9, 0), g, 0.9, LAVENDER, 13);
                SlashFx.streak(level, g.m_82520_(0, 8, 0), g, 0.3, 0xFF_FF_FF_FF, 10);
                SlashFx.spark(level, g.m_82520_(0, 0.3, 0), 2.0, CYAN);
                for (int m = 0; m < 3; m++) {   // moons stacked up the pillar
                    moon(level, g.m_82520_(rnd.m_188500_() - 0.5, 2 + m * 2.2, rnd.m_188500_() - 0.5),
                            SlashFx.yawOf(flat), 0.5 + rnd.m_188500_() * 0.6, CYAN);
                }
                groundBurst(level, g, 14);
                level.m_8767_(ParticleTypes.f_123813_, g.f_82479_, g.f_82480_ + 0.3, g.f_82481_, 1, 0, 0, 0, 0);
                level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 1.5f);
                // Pillars do not share a struck set, so an entity standing where two pillar radii
                // overlap is hit by both.
                for (LivingEntity e : FormExecutor.targetsAround(player, g.m_82520_(0, 1.0, 0), 2.2)) {
                    FormExecutor.hit(player, BR, e, damage);
                }
            });
        }
    }

    /**
     * The chest point is 1.05 above the position returned by m_20182_, and most forms use it as
     * their slash and hit origin.
     */
    private static Vec3 chest(ServerPlayer player) {
        return player.m_20182_().m_82520_(0, 1.05, 0);
    }

    /**
     * A delay of zero or less runs the step synchronously in the caller. Otherwise the step is
     * queued and, when it fires, skipped unless player.m_6084_() holds at that time.
     */
    private static void later(ServerPlayer player, int delay, Runnable r) {
        if (delay <= 0) {
            r.run();
        } else {
            FormScheduler.schedule(delay, () -> {
                if (player.m_6084_()) r.run();
            });
        }
    }

    /** Colored crescent plus a thinner white inner arc. */
    private static void slash(ServerLevel level, Vec3 c, float yaw, float roll, double radius, double width,
                              double halfDeg, int color, boolean reverse, int life) {
        // The colored arc and the white inner arc share the same center, yaw, roll and reverse
        // flag, so they sweep together.
        SlashFx.arc(level, c, yaw, 0, roll, radius, width, halfDeg, color, life, reverse);
        // The inner arc is 0.04 higher, has 0.95 of the radius, width max(0.3, 0.3*width) and a 4°
        // narrower half-angle, and lasts 3 fewer ticks. A width of 1.6 gives 0.48, and a life of
        // 13 gives 10.
        SlashFx.arc(level, c.m_82520_(0, 0.04, 0), yaw, 0, roll, radius * 0.95, Math.max(0.3, width * 0.3),
                halfDeg - 4, 0xFF_FF_FF_FF, life - 3, reverse);
    }

    /**
     * Damage applies to whatever BasicAttack.arcTargets returns for this origin, direction, range
     * and half-angle. Unlike form7, form9 and form10, no UUID set is kept, so each call can hit
     * the same entity again.
     */
    private static void hitArc(ServerPlayer player, Vec3 origin, Vec3 flat, double range, double half, float damage) {
        for (LivingEntity e : BasicAttack.arcTargets(player, origin, flat, range, half)) {
            FormExecutor.hit(player, BR, e, damage);
        }
    }

    /**
     * Each moon takes the view yaw plus 90, jittered ±25°. The second angle is random within
     * ±150°, the third is 90±20°, and the lifetime is 12 to 18 ticks.
     */
    private static void moon(ServerLevel level, Vec3 at, float viewYaw, double size, int color) {
        // The level's random source is used here, not the player's, so this call leaves the
        // player's random sequence untouched.
        RandomSource rnd = level.f_46441_;
        SlashFx.moon(level, at, viewYaw + 90 + (rnd.m_188501_() - 0.5f) * 50,
                (rnd.m_188501_() - 0.5f) * 300, 90 + (rnd.m_188501_() - 0.5f) * 40,
                size, color, 12 + rnd.m_188503_(7));
    }

    /** Scatters moons at random points along a slash's crescent. */
    static void moonsOnArc(ServerLevel level, Vec3 c, float yaw, float roll, double radius, double halfDeg,
                           int count, int color, double sizeMin, double sizeMax) {
        // Points are placed in the plane spanned by the forward vector f and the rolled sideways
        // vector side, the same frame the slash uses.
        RandomSource rnd = level.f_46441_;
        double y = Math.toRadians(yaw);
        double rl = Math.toRadians(roll);
        // At yaw 0, f is (0,0,1) and r is (-1,0,0). A roll of 90 turns side into (0,1,0), so the
        // moons spread vertically.
        Vec3 f = new Vec3(-Math.sin(y), 0, Math.cos(y));
        Vec3 r = new Vec3(-Math.cos(y), 0, -Math.sin(y));
        Vec3 side = r.m_82490_(Math.cos(rl)).m_82520_(0, Math.sin(rl), 0);
        for (int i = 0; i < count; i++) {
            // The angle is uniform in [-halfDeg, halfDeg), so moons cover the whole crescent.
            double th = Math.toRadians(halfDeg) * (rnd.m_188500_() * 2 - 1);
            // The distance is 0.8 to 1.25 times the radius, scattering moons both inside and
            // outside the arc line. Each point is then jittered by up to ±0.3 on every axis.
            double rr = radius * (0.8 + rnd.m_188500_() * 0.45);
            Vec3 at = c.m_82549_(f.m_82490_(Math.cos(th) * rr))
                    .m_82549_(side.m_82490_(Math.sin(th) * rr))
                    .m_82520_((rnd.m_188500_() - 0.5) * 0.6, (rnd.m_188500_() - 0.5) * 0.6, (rnd.m_188500_() - 0.5) * 0.6);
            moon(level, at, yaw, sizeMin + rnd.m_188500_() * (sizeMax - sizeMin), color);
        }
    }

    /** A random point within halfDeg of the look direction, between minDist and maxDist away. */
    private static Vec3 inCone(Vec3 from, Vec3 flat, double minDist, double maxDist, double halfDeg, RandomSource rnd) {
        // The angle is uniform in [-halfDeg, halfDeg) and the distance in [minDist, maxDist). Both
        // draws come from the passed random source.
        double ang = (rnd.m_188500_() * 2 - 1) * halfDeg;
        double d = minDist + rnd.m_188500_() * (maxDist - minDist);
        Vec3 dir = rotY(flat, ang);
        return from.m_82549_(dir.m_82490_(d));
    }

    /** Rotate a vector around the Y axis by the given degrees. */
    static Vec3 rotY(Vec3 v, double deg) {
        double a = Math.toRadians(deg);
        double c = Math.cos(a), s = Math.sin(a);
        // Standard Y-axis rotation that keeps the height. Rotating (1,0,0) by 90 gives (0,0,1).
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /** Block particles from the ground under a point, plus a small cloud puff. */
    private static void groundBurst(ServerLevel level, Vec3 g, int count) {
        // Block particles are sampled from the block half a unit below g and emitted only when its
        // state fails m_60795_.
        BlockState below = level.m_8055_(BlockPos.m_274561_(g.f_82479_, g.f_82480_ - 0.5, g.f_82481_));
        if (!below.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                    g.f_82479_, g.f_82480_ + 0.1, g.f_82481_, count, 0.4, 0.1, 0.4, 0.15);
        }
        // The cloud is always emitted, using a quarter of count with a minimum of one. A count of
        // 4 gives 1 puff and 14 gives 3.
        level.m_8767_(ParticleTypes.f_123810_, g.f_82479_, g.f_82480_ + 0.3, g.f_82481_,
                Math.max(1, count / 4), 0.3, 0.3, 0.3, 0.03);
    }

    private MoonForms() {
    }
}
