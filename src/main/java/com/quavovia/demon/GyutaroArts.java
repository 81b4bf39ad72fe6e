package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Biwa Demon Gyutaro. Every art is drawn as direct sickle arcs from the
 * caster, with hits resolved immediately along the arc or around the caster.
 *
 * <ul>
 *   <li>1 — <b>Flying Sickles</b>: two long red crescents fly toward the
 *       nearest target in a forward cone (or straight ahead), and a second
 *       burst hits around the end point a moment later.</li>
 *   <li>2 — <b>Rampant Arc</b> (ult): sickles burst outward in every
 *       direction, followed by a smaller second burst.</li>
 *   <li>3 — <b>Rotating Slashes</b> (ult): a blood storm around the caster
 *       that repeatedly cuts and swirls everything inside it.</li>
 * </ul>
 */
public final class GyutaroArts {

    /**
     * Every hit from these arts is dealt as BLOOD_SICKLE.
     */
    private static final BloodArt ART = BloodArt.BLOOD_SICKLE;
    private static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.45f, 0.02f, 0.06f), 1.3f);

    /**
     * Length of the Rotating Slashes storm. Its effect, visual refreshes and cuts are all timed
     * against this value.
     */
    public static final int STORM_TICKS = 100;

    private GyutaroArts() {}

    /**
     * Returns false for any skill number other than 1 to 3, so the caller can tell an unhandled
     * skill from a performed one.
     */
    public static boolean perform(ServerPlayer p, DemonSkill skill, float damage) {
        switch (skill.number()) {
            case 1 -> flyingSickles(p, skill, damage);
            case 2 -> rampantArc(p, skill, damage);
            case 3 -> rotatingSlashes(p, skill, damage);
            default -> { return false; }
        }
        return true;
    }

    private static net.minecraft.world.phys.Vec3 chest(ServerPlayer p) {
        return p.m_20182_().m_82520_(0, 1.15, 0);
    }

    private static net.minecraft.world.phys.Vec3 side(net.minecraft.world.phys.Vec3 look) {
        net.minecraft.world.phys.Vec3 s = look.m_82537_(new net.minecraft.world.phys.Vec3(0, 1, 0));
        // If the result from m_82537_ is shorter than 1.0E-6, the fixed (1, 0, 0) is used instead
        // of normalising it.
        return s.m_82556_() < 1.0E-6 ? new net.minecraft.world.phys.Vec3(1, 0, 0) : s.m_82541_();
    }

    /** Human-form basic: one twin-thread slash across the front arc. */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        var c = chest(p);
        var look = p.m_20154_();
        var sd = side(look);
        var to = c.m_82549_(look.m_82490_(5.5));
        // The twin sickles mirror each other. They start 0.5 to either side and end 0.3 to either
        // side, with their angles negated.
        SlashFx.sickle(level, c.m_82549_(sd.m_82490_(0.5)), to.m_82549_(sd.m_82490_(0.3)),
                0.6, 55, 30, 9);
        SlashFx.sickle(level, c.m_82546_(sd.m_82490_(0.5)), to.m_82546_(sd.m_82490_(0.3)),
                0.6, -55, -30, 9);
        int hits = 0;
        // Hits land along the 5.5-block line between chest and tip with width 1.0. The returned
        // count is the number of entities hit.
        for (LivingEntity e : DemonArtExecutor.inLine(p, c, to, 1.0)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            hits++;
        }
        slice(level, c, 0.7f, 1.4f);
        return hits;
    }

    /** skill 1 — Flying Sickles: twin sickles to the target, then a follow-up burst. */
    private static void flyingSickles(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        var c = chest(p);
        var look = p.m_20154_();
        var sd = side(look);
        // Lock onto the nearest body in a forward cone (or fly dead-ahead)
        LivingEntity prey = DemonArtExecutor.inCone(p, c, s.a() + 2, 25).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
        // With no target in the cone, which reaches 2 blocks past s.a(), the sickles end s.a()
        // blocks straight ahead.
        var end = prey != null ? DemonArtExecutor.center(prey) : c.m_82549_(look.m_82490_(s.a()));
        SlashFx.sickle(level, c.m_82549_(sd.m_82490_(0.7)).m_82520_(0, 0.3, 0), end, 1.0, 48, 35, 16);
        SlashFx.sickle(level, c.m_82546_(sd.m_82490_(0.7)).m_82520_(0, 0.3, 0), end, 1.0, -48, -35, 16);
        for (LivingEntity e : DemonArtExecutor.inLine(p, c, end, s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
        }
        spray(level, end, 14);
        slice(level, c, 1.0f, 0.9f);
        // Second burst around the end point at half damage
        FormScheduler.schedule(6, () -> {
            if (!p.m_6084_()) return;
            for (LivingEntity e : DemonArtExecutor.around(p, end, 2.2)) {
                DemonArtExecutor.hit(p, ART, e, damage * 0.5f);
            }
            slice(p.m_284548_(), end, 0.8f, 1.3f);
        });
    }

    /** skill 2 (ult) — Rampant Arc: two omnidirectional sickle bursts. */
    private static void rampantArc(ServerPlayer p, DemonSkill s, float damage) {
        double r = s.a();
        burst(p, r, 12, damage, 0);
        // The second burst comes 7 ticks later. It has 85% of the radius (r = 8 gives 6.8), 10
        // sickles instead of 12, 60% damage, and a 15° turn so its sickles fall between the first
        // set.
        FormScheduler.schedule(7, () -> { if (p.m_6084_()) burst(p, r * 0.85, 10, damage * 0.6f, 15); });
    }

    /** Sickles sprayed in rings around the caster. */
    private static void burst(ServerPlayer p, double r, int count, float damage, double rotDeg) {
        ServerLevel level = p.m_284548_();
        var c = chest(p);
        var rnd = p.m_217043_();
        for (int i = 0; i < count; i++) {
            // Sickle i sits at rotDeg + 360°·i/count, plus a small random jitter. With 12 sickles
            // the base spacing is 30°.
            double a = Math.toRadians(rotDeg) + Math.PI * 2 * i / count + (rnd.m_188500_() - 0.5) * 0.3;
            double pitch = (rnd.m_188500_() - 0.4) * 0.6;
            var dir = new net.minecraft.world.phys.Vec3(
                    Math.cos(a) * Math.cos(pitch), Math.sin(pitch), Math.sin(a) * Math.cos(pitch));
            // The drawn length is randomised, but the hit check below always uses the full radius
            // r.
            double len = r * (0.75 + rnd.m_188500_() * 0.3);
            SlashFx.sickle(level, c.m_82549_(dir.m_82490_(0.5)), c.m_82549_(dir.m_82490_(len)),
                    0.7 + rnd.m_188500_() * 0.3, (rnd.m_188499_() ? 1 : -1) * (50 + rnd.m_188503_(30)),
                    rnd.m_188503_(180) - 90, 12);
        }
        SlashFx.sickleRing(level, c, 0, -90, 45, 1.6, 4, 10);
        for (LivingEntity e : DemonArtExecutor.around(p, c, r)) DemonArtExecutor.hit(p, ART, e, damage);
        spray(level, c, 20);
        slice(level, c, 1.1f, 0.8f);
    }

    /** skill 3 (ult) — Rotating Slashes: a blood storm around the caster. */
    private static void rotatingSlashes(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        double r = s.a();
        // The effect lasts exactly STORM_TICKS, so it ends with the storm.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, STORM_TICKS, 0, false, true, true));
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12558_,
                SoundSource.PLAYERS, 1.0f, 0.5f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12363_,
                SoundSource.PLAYERS, 0.8f, 0.6f);
        // Storm visuals, refreshed every 14 ticks
        for (int t = 0; t < STORM_TICKS; t += 14) {
            final int tt = t;
            Runnable fx = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                SlashFx.bloodStorm(lv, p, p.m_20182_(), r, 6.5, 18, 26, 24);
                SlashFx.bloodStorm(lv, p, p.m_20182_(), r * 0.6, 4.0, 10, -34, 22);
                if (tt % 28 == 0) lv.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                        SoundEvents.f_12519_, SoundSource.PLAYERS, 1.0f, 0.6f);
            };
            // The first pass runs at once instead of going through the scheduler, so the storm is
            // visible on the cast tick.
            if (t == 0) fx.run(); else FormScheduler.schedule(t, fx);
        }
        // Cuts every 8 ticks that also swirl targets around the caster
        for (int t = 0; t < STORM_TICKS; t += 8) {
            final int tt = t;
            Runnable cut = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                var at = chest(p);
                for (LivingEntity e : DemonArtExecutor.around(p, at, r)) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    // Push sideways, perpendicular to the line from the caster
                    var toAxis = e.m_20182_().m_82546_(p.m_20182_());
                    var inward = new net.minecraft.world.phys.Vec3(-toAxis.f_82481_, 0, toAxis.f_82479_);
                    // A push is skipped when the vector is too short to normalise reliably. Each
                    // cut adds 0.25 to the motion of every target inside.
                    if (inward.m_82556_() > 0.01) {
                        e.m_20256_(e.m_20184_().m_82549_(inward.m_82541_().m_82490_(0.25)));
                    }
                    e.f_19864_ = true;
                }
                spray(lv, at, 8);
                // The slice sound plays on every second cut. Its pitch cycles with t % 48: t = 0
                // gives 0.6, t = 16 gives 0.8, t = 32 gives 1.0.
                if (tt % 16 == 0) slice(lv, at, 0.9f, 0.6f + (tt % 48) / 80f);
            };
            if (t == 0) cut.run(); else FormScheduler.schedule(t, cut);
        }
    }

    // -------------------------------------------------------------------- FX

    private static void spray(ServerLevel level, net.minecraft.world.phys.Vec3 at, int n) {
        level.m_8767_(BLOOD, at.f_82479_, at.f_82480_, at.f_82481_, n, 0.6, 0.5, 0.6, 0.05);
    }

    private static void slice(ServerLevel level, net.minecraft.world.phys.Vec3 at,
                              float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_,
                SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12517_,
                SoundSource.PLAYERS, volume * 0.6f, pitch * 1.3f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12388_,
                SoundSource.PLAYERS, volume * 0.5f, 0.6f);
    }
}
