package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Reusable dust-particle FX primitives for forms. */
public final class FormFx {
    private FormFx() {}

    /**
     * Unpacks the low 24 bits of gaugeColor as 0xRRGGBB into 0..1 channels, and ignores any higher
     * bits. For example, 0x3366FF gives (0.2, 0.4, 1.0).
     */
    public static DustParticleOptions dust(Breathing br, float scale) {
        int c = br.gaugeColor();
        return new DustParticleOptions(new Vector3f(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f), scale);
    }

    /**
     * Breathings that share a case share an accent. Any breathing not listed falls through to the
     * default particle, so a new constant still gets an accent.
     */
    public static ParticleOptions accent(Breathing br) {
        return switch (br) {
            case WATER -> ParticleTypes.f_123769_;
            case SUN, FLAME -> ParticleTypes.f_123744_;
            case THUNDER -> ParticleTypes.f_175830_;
            case WIND -> ParticleTypes.f_123796_;
            case STONE -> ParticleTypes.f_123797_;
            case MIST -> ParticleTypes.f_123790_;
            case FLOWER, LOVE -> ParticleTypes.f_276452_;
            case INSECT -> ParticleTypes.f_175833_;
            case SERPENT -> ParticleTypes.f_123771_;
            case SOUND -> ParticleTypes.f_123758_;
            case BEAST -> ParticleTypes.f_123808_;
            case MOON -> ParticleTypes.f_123799_;
            default -> ParticleTypes.f_123766_;
        };
    }

    private static void point(ServerLevel level, Breathing br, double x, double y, double z) {
        level.m_8767_(dust(br, 1.4f), x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
        if (level.f_46441_.m_188503_(3) == 0) level.m_8767_(accent(br), x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
    }

    /** Soft glowing shimmer. */
    private static void glitter(ServerLevel level, Breathing br, double x, double y, double z) {
        // Each of the three emissions rolls independently, so one call can spawn anywhere from
        // none to all three particles.
        if (level.f_46441_.m_188503_(3) == 0) level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.05, 0.05, 0.05, 0.02);
        if (level.f_46441_.m_188503_(2) == 0) level.m_8767_(accent(br), x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
        if (level.f_46441_.m_188503_(2) == 0) level.m_8767_(dust(br, 1.2f), x, y, z, 1, 0.05, 0.05, 0.05, 0.0);
    }

    /**
     * Cone wave: 2 nested swoops (big outer + tight inner) plus a faint counter
     * swoop for depth, driven by {@link SlashFx#arc}. Glitter fill along the edge.
     * {@code roll} = signed arc tilt in degrees (0 flat).
     */
    public static void arc(ServerLevel level, Breathing br, Vec3 origin, Vec3 flatDir, double range, double halfAngleDeg) {
        arc(level, br, origin, flatDir, range, halfAngleDeg, 0f);
    }

    /**
     * A negative roll also sets rev, which reverses the sweep of all three swoops. Every swoop
     * height is floored so that small ranges still draw visibly.
     */
    public static void arc(ServerLevel level, Breathing br, Vec3 origin, Vec3 flatDir, double range, double halfAngleDeg, float roll) {
        int col = br.gaugeColor();
        float yaw = SlashFx.yawOf(flatDir);
        Vec3 c = origin.m_82546_(flatDir.m_82490_(range * 0.15));
        boolean rev = roll < 0;
        // Big primary swoop — wide cone, tall, colored.
        SlashFx.arc(level, c, yaw, 0f, roll, range * 1.12, Math.max(1.0, range * 0.3), halfAngleDeg + 8.0, col, 12, rev);
        // Tight inner swoop — narrower + flatter, offset up, near-white so the nesting reads in 3D.
        SlashFx.arc(level, c.m_82520_(0, 0.1, 0), yaw, 0f, roll + 10f, range * 0.86, Math.max(0.5, range * 0.14), halfAngleDeg, -1, 9, rev);
        // Faint counter swoop — wider/longer, offset down, to deepen the layering.
        SlashFx.arc(level, c.m_82520_(0, -0.1, 0), yaw, 0f, roll - 8f, range * 1.32, Math.max(0.4, range * 0.10), Math.max(20.0, halfAngleDeg - 10.0), col, 14, rev);
        // Glitter fill along the swoop's outer edge.
        double base = Math.atan2(flatDir.f_82481_, flatDir.f_82479_);
        double half = Math.toRadians(halfAngleDeg);
        // Steps never go below 6. For example, halfAngleDeg 80 gives 8 steps (9 points), and 50
        // gives 6.
        int steps = (int) Math.max(6, halfAngleDeg / 9);
        double tilt = Math.sin(Math.toRadians(roll));
        // The inclusive bound puts glitter on both cone edges. Because steps is at least 6, the
        // division never sees zero.
        for (int i = 0; i <= steps; i++) {
            double k = -1 + 2.0 * i / steps; // [-1, 1]
            double ang = base + half * k;
            double r = range * (0.9 + level.f_46441_.m_188500_() * 0.3);
            // The height offset is k*tilt*r*0.8, so one edge rises while the other sinks, and roll
            // 0 keeps it level. With roll 30, k=1 and r=6, the lift is 2.4. The glitter is centred
            // on origin, not on the shifted swoop centre c. Cos feeds the first coordinate and sin
            // the third, which matches the atan2 order used for base.
            glitter(level, br, origin.f_82479_ + Math.cos(ang) * r, origin.f_82480_ + k * tilt * r * 0.8, origin.f_82481_ + Math.sin(ang) * r);
        }
    }

    /**
     * Full-circle wave: three layered 360° swoops at a random yaw, each slightly
     * offset and tilted, plus glitter around the circle.
     */
    public static void ring(ServerLevel level, Breathing br, Vec3 center, double radius) {
        int col = br.gaugeColor();
        // The yaw is random so that successive rings don't stack identically. The +40 and +90
        // offsets keep the three layers from lining up.
        float yaw = level.f_46441_.m_188501_() * 360f;
        // A half angle of 180 makes each swoop a full circle, and the middle layer sweeps the
        // opposite way.
        SlashFx.arc(level, center, yaw, 0f,  0f, radius * 1.05, Math.max(1.0, radius * 0.35), 180.0, col, 12, false);
        SlashFx.arc(level, center.m_82520_(0, 0.25, 0), yaw + 40f, 0f, 10f,  radius * 0.75, Math.max(0.4, radius * 0.15), 180.0, -1, 10, true);
        SlashFx.arc(level, center.m_82520_(0, -0.15, 0), yaw + 90f, 0f, -8f, radius * 1.30, Math.max(0.3, radius * 0.08), 180.0, col, 14, false);
        // Soft shimmer around the wave circle itself.
        int steps = (int) (radius * 5);
        // steps is radius*5 truncated, so radius 3 gives 15 points. Below radius 0.2 it is 0: no
        // glitter is drawn and no division runs.
        for (int i = 0; i < steps; i++) {
            double ang = 2 * Math.PI * i / steps;
            double r = radius * (0.85 + level.f_46441_.m_188500_() * 0.3);
            glitter(level, br, center.f_82479_ + Math.cos(ang) * r, center.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 0.4, center.f_82481_ + Math.sin(ang) * r);
        }
    }

    /**
     * Glowing beam between two points — a colored streak, a faint inner brighter
     * streak, and glitter along the line.
     */
    public static void line(ServerLevel level, Breathing br, Vec3 from, Vec3 to, double width) {
        int col = br.gaugeColor();
        // Solid filled streak + a near-white axis streak for a "beam" look.
        SlashFx.streak(level, from, to, Math.max(0.6, width * 0.7), col, 11);
        SlashFx.streak(level, from.m_82520_(0, 0.05, 0), to, Math.max(0.25, width * 0.25), -1, 8);
        Vec3 d = to.m_82546_(from);
        // At least 4 steps, so the divisor is never zero even when from equals to. The inclusive
        // loop places glitter on both endpoints.
        int steps = (int) Math.max(4, d.m_82553_() * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            glitter(level, br, p.f_82479_, p.f_82480_, p.f_82481_);
        }
    }

    /**
     * The base sound always plays. Breathings without a case below get only that sound.
     */
    public static void sound(ServerLevel level, Breathing br, Vec3 at) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 1.1f);
        SoundEvent sample = switch (br) {
            case WATER -> SoundEvents.f_11917_;
            case SUN, FLAME -> SoundEvents.f_11874_;
            case THUNDER -> SoundEvents.f_12521_;
            case WIND -> SoundEvents.f_11886_;
            case STONE -> SoundEvents.f_11668_;
            case SOUND -> SoundEvents.f_12208_.m_203334_();
            case MOON -> SoundEvents.f_11852_;
            default -> null;
        };
        if (sample != null) {
            // Thunder's sample plays at 0.5 volume, quieter than the 0.8 used for the others.
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sample, SoundSource.PLAYERS,
                br == Breathing.THUNDER ? 0.5f : 0.8f, 1.2f);
        }
    }
}
