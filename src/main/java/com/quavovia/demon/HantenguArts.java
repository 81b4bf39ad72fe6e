/*
 * Runs the seven numbered Emotion blood-art skills for a player: perform dispatches on the skill
 * number to one private method per skill, and each method draws SlashFx visuals, gathers victims
 * with DemonArtExecutor's line, cone or radius queries, damages them through hit with the same
 * BloodArt, and plays sounds. skill.a() is passed as each skill's reach or aim distance and
 * skill.b() as its width, radius or cone value. Skills 6 and 7 also queue repeat strikes through
 * FormScheduler, and those closures keep the positions computed at cast time.
 */
package com.quavovia.demon;

import static com.quavovia.demon.DemonArtExecutor.aimLook;
import static com.quavovia.demon.DemonArtExecutor.aimPoint;
import static com.quavovia.demon.DemonArtExecutor.around;
import static com.quavovia.demon.DemonArtExecutor.flatLook;
import static com.quavovia.demon.DemonArtExecutor.hit;
import static com.quavovia.demon.DemonArtExecutor.inCone;
import static com.quavovia.demon.DemonArtExecutor.inLine;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Hantengu arts. "Emotion" blood art: crowd-control and multi-ring hits.
 */
public final class HantenguArts {

    /**
     * Passed to SlashFx.bolt as the bolt colour, alternating with PALE by even or odd loop index
     * in skills 2 and 5.
     */
    public static final int YELLOW = 0xFFFFD84A;
    public static final int PALE = 0xFFFFF4C0;

    private static final BloodArt ART = BloodArt.EMOTION;

    /**
     * Returns false only for a skill number outside 1 to 7, so the caller can tell that nothing
     * was cast; every matched skill returns true.
     */
    public static boolean perform(ServerPlayer player, DemonSkill skill, float damage) {
        switch (skill.number()) {
            case 1 -> shriek(player, skill, damage);
            case 2 -> lightning(player, skill, damage);
            case 3 -> fanWind(player, skill, damage);
            case 4 -> spearThrust(player, skill, damage);
            case 5 -> roaringThunder(player, skill, damage);
            case 6 -> strikingTrees(player, skill, damage);
            case 7 -> compressedWaves(player, skill, damage);
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the aim vector's y into a pitch in degrees with the sign flipped, so looking up gives
     * a negative value: y = 0.5 gives asin 30 degrees, so -30. Math.asin yields NaN for y outside
     * -1 to 1, so this relies on aimLook keeping y in that range.
     */
    private static float pitchOf(ServerPlayer p) {
        return (float) -Math.toDegrees(Math.asin(aimLook(p).f_82480_));
    }

    /**
     * Starting point for the mouth-based skills (1, 5 and 7): the eye position moved half a block
     * along the aim and 0.15 down.
     */
    private static Vec3 mouth(ServerPlayer p) {
        return p.m_146892_().m_82549_(aimLook(p).m_82490_(0.5)).m_82520_(0, -0.15, 0);
    }

    // ---- 1. Shriek: a sonic line from the mouth that slows and disorients victims --------
    private static void shriek(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 m = mouth(player);
        // The line ends skill.a() blocks along the aim, and the rings drawn next use the same
        // length, so the visual and the hit line match.
        Vec3 to = m.m_82549_(aimLook(player).m_82490_(skill.a()));
        SlashFx.rings(level, m, player.m_146908_(), pitchOf(player), skill.a(), 1.0, 6, 22);
        // Every entity in the line is damaged and then gets two effects, 40 ticks at amplifier 2
        // and 80 ticks at amplifier 0.
        for (LivingEntity e : inLine(player, m, to, skill.b())) {
            hit(player, ART, e, damage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0)); // brief nausea
        }
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12259_, SoundSource.PLAYERS, 1.3F, 1.8F);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12232_, SoundSource.PLAYERS, 1f, 1.6F);
    }

    // ---- 2. Lightning: zig-zag bolts over an area and strikes ----------
    private static void lightning(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 g = aimPoint(player, skill.a());
        double r = skill.b();
        RandomSource rnd = player.m_217043_();
        // Many jagged, branching bolts raking the area from above.
        for (int i = 0; i < 7; i++) {
            double a = rnd.m_188500_() * Math.PI * 2;
            // Taking the square root spreads strikes evenly over the disc's area rather than
            // bunching them at the centre; a roll of 0.25 lands at half the radius, not a quarter.
            double d = Math.sqrt(rnd.m_188500_()) * r;
            Vec3 hit = g.m_82520_(Math.cos(a) * d, 0.05, Math.sin(a) * d);
            // Each bolt starts 9 blocks above its strike point, shifted up to one block either way
            // horizontally so it slants.
            Vec3 top = hit.m_82520_((rnd.m_188500_() - 0.5) * 2.0, 9.0, (rnd.m_188500_() - 0.5) * 2.0);
            // Lifetime is 10 to 15, since m_188503_(6) returns 0 to 5.
            SlashFx.bolt(level, top, hit, 0.12, 0.6, 2, i % 2 == 0 ? YELLOW : PALE, 10 + rnd.m_188503_(6));
            // small branches off each main bolt
            for (int j = 0; j < 2; j++) {
                double ba = rnd.m_188500_() * Math.PI * 2;
                Vec3 bend = hit.m_82520_(Math.cos(ba) * 1.8, 0.05, Math.sin(ba) * 1.8);
                SlashFx.bolt(level, hit, bend, 0.05, 0.3, 0, PALE, 8);
            }
        }
        SlashFx.spark(level, g.m_82520_(0, 0.4, 0), 2.4, PALE); // area flare
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // The bolt entity is added only when creating it returned non-null; the damage below runs
        // either way.
        if (bolt != null) { bolt.m_20219_(g); bolt.m_20874_(true); level.m_7967_(bolt); }
        // Damage ignores where the random bolts landed: every entity within r of a point 0.9 above
        // the aim point is hit once.
        for (LivingEntity e : around(player, g.m_82520_(0, 0.9, 0), r)) {
            hit(player, ART, e, damage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            level.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 10, 0.3, 0.5, 0.3,
                0.1);
        }
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_12521_, SoundSource.PLAYERS, 0.9F, 1.2F);
    }

    // ---- 3. Wind Fan: a forward gust that blows enemies back ------------------
    private static void fanWind(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 c = player.m_20182_().m_82520_(0, 1.1, 0);
        Vec3 look = aimLook(player);
        Vec3 to = c.m_82549_(look.m_82490_(skill.a()));
        SlashFx.gust(level, c.m_82549_(look.m_82490_(0.8)), to, skill.b(), 24);
        SlashFx.arc(level, c, player.m_146908_(), 0, 80, 1.6, 0.6, 70.0, 0xFFE0F0EC, 8, false);
        for (LivingEntity e : inLine(player, c, to, skill.b())) {
            hit(player, ART, e, damage);
            // Knockback adds 1.8 times the aim's horizontal part plus 0.6 upward to the victim's
            // current velocity rather than replacing it; f_19864_ is set after every velocity
            // change in this file.
            e.m_20256_(e.m_20184_().m_82520_(look.f_82479_ * 1.8, 0.6, look.f_82481_ * 1.8)); // knocked back
            e.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_, to.f_82481_, 20, 1.2, 0.8, 1.2, 0.1);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11886_, SoundSource.PLAYERS, 0.8F, 1.4F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.5F);
    }

    // ---- 4. Spear Thrust: a wide spread of piercing thrusts -------------------
    private static void spearThrust(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 c = player.m_20182_().m_82520_(0, 1.2, 0);
        Vec3 look = aimLook(player);
        Set<UUID> struck = new HashSet<>();
        // Seven spear lances fanned out, each stabbing along its own tilted direction.
        for (int i = 0; i < 7; i++) {
            // For i = 0 to 6 this gives -15 to +15 degrees in 5-degree steps, with i = 3 straight
            // ahead.
            double yawOff = Math.toRadians((i - 3) * 5.0);
            double pitchOff = (i % 2 == 0 ? 0.06 : -0.06);
            double lift = look.f_82480_ + pitchOff;
            // Rotates the aim's x and z about the vertical axis by yawOff, alternately tilts y by
            // ±0.06, and normalizes so reach below is measured along a unit vector.
            Vec3 dir = new Vec3(look.f_82479_ * Math.cos(yawOff) - look.f_82481_ * Math.sin(yawOff), lift,
                look.f_82479_ * Math.sin(yawOff) + look.f_82481_ * Math.cos(yawOff)).m_82541_();
            // The centre lance reaches furthest: with a = 10, i = 3 gives 10 × 1.01 = 10.1, and i
            // = 0 or 6 gives 8.0.
            double reach = skill.a() * (0.8 + (3 - Math.abs(i - 3)) * 0.07);
            Vec3 tip = c.m_82549_(dir.m_82490_(reach));
            SlashFx.streak(level, c.m_82549_(dir.m_82490_(0.6)), tip, 0.35, -1, 9);   // metallic spear streak
            SlashFx.streak(level, c.m_82549_(dir.m_82490_(0.6)), tip, 0.9, 0xFFDDE8FF, 7); // pale glow
            SlashFx.spark(level, tip, 0.6, -1);
            // first hit on a target deals full damage, repeat hits a quarter
            for (LivingEntity e : inLine(player, c, tip, skill.b())) {
                // The lances all start at c and overlap close to the player, so one entity can be
                // in several lines; Set.add is true only the first time, giving full damage once
                // and a quarter for each later lance.
                hit(player, ART, e, struck.add(e.m_20148_()) ? damage : damage * 0.25f);
            }
        }
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12520_, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12316_, SoundSource.PLAYERS, 1f, 0.6F);
    }

    // ---- 5. Roaring Thunder: thunder roar fused into a spiral line ---------------
    private static void roaringThunder(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 m = mouth(player);
        Vec3 look = aimLook(player);
        SlashFx.rings(level, m, player.m_146908_(), pitchOf(player), skill.a(), 1.6, 7, 26);
        // A spiral of bolts winding out from the mouth (approximate the spiral roar).
        RandomSource rnd = player.m_217043_();
        for (int i = 0; i < 8; i++) {
            double t0 = i / 8.0;
            // Each segment spans 0.2 of the reach; for i = 7, t1 is 1.075, which the Math.min
            // below caps at 1 so no bolt runs past the reach.
            double t1 = t0 + 0.2;
            // helix: offset perpendicular to `look`
            Vec3 perp = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3 perp2 = new Vec3(0, 1, 0);
            double ang0 = rnd.m_188500_() * Math.PI * 2;
            double ang1 = ang0 + 1.2;
            Vec3 a0 = m.m_82549_(look.m_82490_(skill.a() * t0))
                .m_82549_(perp.m_82490_(Math.cos(ang0) * 1.8)).m_82549_(perp2.m_82490_(Math.sin(ang0) * 1.8));
            Vec3 a1 = m.m_82549_(look.m_82490_(skill.a() * Math.min(1.0, t1)))
                .m_82549_(perp.m_82490_(Math.cos(ang1) * 1.8)).m_82549_(perp2.m_82490_(Math.sin(ang1) * 1.8));
            SlashFx.bolt(level, a0, a1, 0.09, 0.4, 1, i % 2 == 0 ? YELLOW : PALE, 12 + rnd.m_188503_(6));
        }
        // Damage comes from a cone from chest height, not from the spiral's bolt positions, with
        // skill.a() as reach and skill.b() as its angle.
        for (LivingEntity e : inCone(player, player.m_20182_().m_82520_(0, 1.0, 0), skill.a(), skill.b())) {
            hit(player, ART, e, damage);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            level.m_8767_(ParticleTypes.f_175830_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 8, 0.3, 0.5, 0.3,
                0.1);
        }
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12363_, SoundSource.PLAYERS, 1.2F, 1.4F);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12521_, SoundSource.PLAYERS, 0.7F, 1.5F);
    }

    // ---- 6. Striking Trees: wood dragons that bite the area several times -------------
    private static void strikingTrees(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 g = aimPoint(player, skill.a());
        double r = skill.b();
        RandomSource rnd = player.m_217043_();
        // seven woody dragons erupting from the ground around the target
        for (int i = 0; i < 7; i++) {
            // Seven bases evenly spaced by 2π/7 on a ring of radius r around the target, each
            // pushed forward by up to 0.5 radians of random angle.
            double a = (Math.PI * 2 * i) / 7 + rnd.m_188500_() * 0.5;
            Vec3 base = g.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
            Vec3 head = g.m_82520_((rnd.m_188500_() - 0.5) * 2.5, 1.0 + rnd.m_188500_() * 1.2, (rnd.m_188500_() - 0.5) * 2.5);
            SlashFx.woodDragon(level, base, head, 0.55 + rnd.m_188500_() * 0.2, 0.6, 40 + rnd.m_188503_(10));
        }
        // two dragons from either side behind the player, arcing forward to the target
        Vec3 behind = player.m_20182_().m_82546_(flatLook(player).m_82490_(2.0));
        SlashFx.woodDragon(level, behind.m_82549_(flatLook(player).m_82537_(new Vec3(0, 1, 0)).m_82490_(1.5)),
            g.m_82520_(0, 1.6, 0), 0.8, 0.4, 44);
        SlashFx.woodDragon(level, behind.m_82546_(flatLook(player).m_82537_(new Vec3(0, 1, 0)).m_82490_(1.5)),
            g.m_82520_(0, 1.2, 0), 0.8, 0.4, 44);
        SlashFx.cracks(level, g, r + 1.0, 10, 40);
        // Captures g, r and damage at cast time, so the delayed bites land on the original target
        // area even if the player moves; the level is fetched again each time it runs. Each bite
        // hits everything within r + 1 and adds 0.35 upward velocity.
        Runnable bite = () -> {
            ServerLevel lv = player.m_284548_();
            for (LivingEntity e : around(player, g.m_82520_(0, 0.9, 0), r + 1.0)) {
                hit(player, ART, e, damage);
                e.m_20256_(e.m_20184_().m_82520_(0, 0.35, 0));
                e.f_19864_ = true;
            }
            lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_12630_, SoundSource.PLAYERS, 1.4F, 0.5F);
        };
        // Three bites in all: one now and two after delays of 10 and 18, each delayed one skipped
        // when player.m_6084_() is false at that time.
        bite.run();
        FormScheduler.schedule(10, () -> { if (player.m_6084_()) bite.run(); }); // chomp strikes
        FormScheduler.schedule(18, () -> { if (player.m_6084_()) bite.run(); });
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_144206_, SoundSource.PLAYERS, 1.4F, 0.4F);
        level.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    // ---- 7. Compressed Waves: condensed sound waves launched from the mouth, hitting three times ----
    private static void compressedWaves(ServerPlayer player, DemonSkill skill, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 m = mouth(player);
        Vec3 look = aimLook(player);
        Vec3 to = m.m_82549_(look.m_82490_(skill.a()));
        // two sets of wave rings fired from the mouth
        SlashFx.rings(level, m, player.m_146908_(), pitchOf(player), skill.a(), 2.6, 10, 30);
        // A second, shorter set of rings at 0.8 of the reach, drawn over the first.
        SlashFx.rings(level, m, player.m_146908_(), pitchOf(player), skill.a() * 0.8, 1.6, 6, 24);
        // m, to and look are fixed at cast time, so each blast sweeps the same line and pushes
        // along the original aim, 1.2 horizontally and 0.3 up.
        Runnable blast = () -> {
            for (LivingEntity e : inLine(player, m, to, skill.b())) {
                hit(player, ART, e, damage);
                e.m_20256_(e.m_20184_().m_82520_(look.f_82479_ * 1.2, 0.3, look.f_82481_ * 1.2));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                e.f_19864_ = true;
            }
        };
        blast.run();
        // An entity that stays in the line is hit up to three times: now and after delays of 6 and
        // 12, with the later ones skipped when player.m_6084_() is false.
        FormScheduler.schedule(6, () -> { if (player.m_6084_()) blast.run(); }); // follow-up waves
        FormScheduler.schedule(12, () -> { if (player.m_6084_()) blast.run(); });
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, 1.2F);
        level.m_6263_(null, m.f_82479_, m.f_82480_, m.f_82481_, SoundEvents.f_12363_, SoundSource.PLAYERS, 1f, 1.7F);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private HantenguArts() {
    }
}
