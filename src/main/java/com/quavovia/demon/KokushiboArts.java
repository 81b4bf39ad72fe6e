package com.quavovia.demon;

import com.quavovia.data.Breathing;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.Forms;
import com.quavovia.fx.SlashFx;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Moon Breath techniques for the {@code MOON} blood art. Numbered techniques resolve to
 * the Moon Breathing forms, except {@link #FRENZY}, which is a timed blade barrage.
 *
 * <p>The whole set shares one colour scheme (see {@link SlashFx}):</p>
 * <ul>
 *   <li>a purple core for the slashes,</li>
 *   <li>a pale accent paired with the purple arcs,</li>
 *   <li>golden accents on the moon-marks.</li>
 * </ul>
 */
public final class KokushiboArts {

    /** Purple — the core colour of the slashes. */
    public static final int PURPLE = 0xFFB070FF;
    /** Golden accent for the moon-marks. */
    public static final int GOLD = 0xFFE8C040;
    /** Pale accent paired with the purple arcs. */
    public static final int PALE = 0xFFE8D8FF;
    /** Technique number of the frenzy barrage. */
    public static final int FRENZY = 12;

    /** Duration in ticks of the frenzy barrage. */
    public static final int FRENZY_TICKS = 100;

    private KokushiboArts() {}

    /** The Moon Breathing form a technique number resolves to, or {@code null}.
     *  The frenzy ({@link #FRENZY}) has no form. */
    public static @Nullable FormDef formOf(DemonSkill s) {
        // Technique n maps to form index n - 1, so technique 1 is the first Moon form and
        // technique 3 is forms.get(2).
        List<FormDef> forms = Forms.of(Breathing.MOON);
        int i = s.number() - 1;
        // A number of 0 or less, or past the end of the list, gives null. FRENZY is excluded even
        // when the list has 12 or more forms.
        return i < 0 || i >= forms.size() || s.number() == FRENZY ? null : forms.get(i);
    }

    /** Executes any effect this art defines; {@code false} if it defines none. */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        // This must run before formOf, because formOf returns null for FRENZY and perform would
        // then report no effect.
        if (s.number() == FRENZY) { frenzy(p, s, damage); return true; }
        FormDef def = formOf(s);
        if (def == null) return false;
        FormExecutor.performAs(p, def, damage);
        return true;
    }

    // ---------------------------------------------------------------- basic

    /**
     * Moon Basic — one purple crescent with a pale guard arc, stippled with small
     * moon-marks ahead; hits everything in a 70° cone.
     */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // The arc centre sits 1.1 above the feet and is pulled 0.4 back along the flat look, so
        // the crescent wraps around the user.
        Vec3 c = p.m_20182_().m_82520_(0, 1.1, 0).m_82546_(flat.m_82490_(0.4));
        float yaw = SlashFx.yawOf(flat);
        // One random choice sets both the roll sign and the sweep flag, so the purple arc and the
        // pale arc always mirror together.
        boolean rev = p.m_217043_().m_188499_();

        SlashFx.arc(level, c, yaw, 0, rev ? 25 : -25, 5.0, 0.9, 70, PURPLE, 10, rev);
        SlashFx.arc(level, c, yaw, 0, rev ? 25 : -25, 4.6, 0.3, 66, PALE, 8, rev);  // pale guard
        RandomSource rnd = p.m_217043_();
        for (int i = 0; i < 4; i++) {               // stippled trail of moon-marks
            // Marks land 2 to 5 ahead, jittered by up to ±1.5 sideways and ±0.75 vertically.
            Vec3 at = c.m_82549_(flat.m_82490_(2 + rnd.m_188500_() * 3)).m_82520_(
                (rnd.m_188500_() - 0.5) * 3, (rnd.m_188500_() - 0.5) * 1.5, (rnd.m_188500_() - 0.5) * 3);
            SlashFx.moon(level, at, rnd.m_188501_() * 360, 0, rnd.m_188501_() * 180,
                0.4 + rnd.m_188500_() * 0.3, i % 2 == 0 ? GOLD : PURPLE, 12);
        }

        int hits = 0;
        // The hit cone starts 1 above the feet rather than at c, and uses the same 5.0 range and
        // 70° spread as the purple arc.
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1, 0), 5.0, 70)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            hits++;
        }
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9f, 0.8f);
        // The return value is the number of entities hit, or 0 when the cone is empty.
        return hits;
    }

    // ---------------- Kokushibo's unique technique: the 12th Form ----------------

    /**
     * Frenzy: for {@link #FRENZY_TICKS} ticks the user is wrapped in whole-body blades
     * (renewed every 18 ticks) while every 3 ticks a burst of random arcs and moon-marks
     * fills radius {@code a} around him. Every 6 ticks everything in that radius is hit.
     */
    private static void frenzy(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel world = p.m_284548_();
        // r is the radius for both the arc bursts and the hit waves.
        double r = s.a();
        world.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 0.8f, 0.7f);
        world.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.5f, 0.8f);
        SlashFx.flash(world, p.m_20182_().m_82520_(0, 1, 0), 0.3, 20, PURPLE, 8);

        // Every scheduled burst draws from this one random source, so each run gets fresh angles.
        RandomSource rnd = p.m_217043_();
        // Blades are renewed at ticks 0, 18, 36, 54, 72 and 90, which is six times.
        for (int t = 0; t < FRENZY_TICKS; t += 18) {
            Runnable blades = () -> { if (p.m_6084_()) SlashFx.bodyBlades(p.m_284548_(), p, 3.4, 22, 24); };
            // Tick 0 runs at once, so the first blades appear on the cast itself.
            if (t == 0) blades.run(); else FormScheduler.schedule(t, blades);
        }
        // Bursts come at ticks 0, 3, …, 99, which is 34 in all.
        for (int t = 0; t < FRENZY_TICKS; t += 3) {
            int tt = t;
            Runnable slash = () -> {
                // Each burst runs later, so it checks m_6084_ again and re-reads the user's
                // position, and the barrage follows him.
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.1, 0);
                for (int j = 0; j < 4; j++) {
                    float yaw = rnd.m_188501_() * 360;
                    float pitch = (rnd.m_188501_() - 0.5f) * 50;
                    float roll = (rnd.m_188501_() - 0.5f) * 180;
                    // Arc radius falls between 0.55·r and r.
                    double rad = r * (0.55 + rnd.m_188500_() * 0.45);
                    SlashFx.arc(level, c, yaw, pitch, roll, rad, 1.0,
                        50 + rnd.m_188503_(40), j % 2 == 0 ? PURPLE : PALE, 9, rnd.m_188499_());
                }
                for (int j = 0; j < 6; j++) {              // sparse moon-marks
                    double a = rnd.m_188500_() * Math.PI * 2;
                    // Marks fall between 1.5 and r from the centre.
                    double d = 1.5 + rnd.m_188500_() * (r - 1.5);
                    Vec3 at = c.m_82520_(Math.cos(a) * d, (rnd.m_188500_() - 0.4) * 3.0, Math.sin(a) * d);
                    SlashFx.moon(level, at, rnd.m_188501_() * 360, 0, rnd.m_188501_() * 180,
                        0.35 + rnd.m_188500_() * 0.45, j % 3 == 0 ? GOLD : PURPLE, 14);
                }
                // Only bursts on multiples of 6 deal damage: ticks 0, 6, …, 96, which is 17 hit
                // waves.
                if (tt % 6 == 0)
                    for (LivingEntity e : DemonArtExecutor.around(p, c, r)) DemonArtExecutor.hit(p, ART, e, damage);
                // Sound plays on ticks 0, 9, …, 99, which is 12 times, with a pitch from 0.6 to
                // 1.2.
                if (tt % 9 == 0)            // sweep sound with a random pitch
                    level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.6f + rnd.m_188501_() * 0.6f);
            };
            if (t == 0) slash.run(); else FormScheduler.schedule(t, slash);
        }
    }

    private static final BloodArt ART = BloodArt.MOON;
}
