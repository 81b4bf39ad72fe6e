package com.quavovia.boss;

import com.quavovia.form.FormScheduler;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;

/**
 * The end-of-fight finale: a timed sequence of sounds and rising particle
 * plumes so a boss's death is unmistakable. Muzan gets three extra booms
 * before the full cascade; an Upper Moon gets the full cascade; a Lower Moon
 * gets a shorter sound sequence and fewer plumes. Upper Moon and Muzan deaths
 * also apply an effect to players within 40 blocks. Lesser bosses get no
 * finale.
 */
public final class DeathFx {

    /** Style of the most recently played finale: 3 = Muzan, 2 = Upper Moon, 1 = Lower Moon. */
    public static int last;

    /**
     * Ranks the finale as 3 for Muzan, 2 for an Upper Moon, 1 for a Lower Moon and 0 for anything
     * else. The check for Muzan comes first, so it wins over the Upper Moon check.
     */
    public static void play(ServerLevel level, BossEntity boss) {
        BossKind kind = boss.kind();
        int style = kind == BossKind.MUZAN ? 3 : kind.isUpperMoon() ? 2
                : kind.isLowerMoon() ? 1 : 0;
        if (style == 0)
            return; // lesser bosses fade quietly

        // This is set only for styles 1 to 3. A lesser boss returns before it, so the previous
        // finale's style stays recorded.
        last = style;
        // Every sound and plume is anchored here, half the boss's height above its position.
        Vec3 c = boss.m_20182_().m_82520_(0, boss.m_20206_() * 0.5, 0);
        int t0 = 0;

        if (style == 3) {
            // MUZAN — three staggered booms before the cascade.
            for (int i = 0; i < 3; i++)
                sound(level, c, SoundEvents.f_215762_, 3.0F,
                        0.7F, i * 10);
            // The booms play at 0, 10 and 20, so the cascade starts at 30. Its last sound plays at
            // 30 + 24 = 54.
            t0 = 30;
        }
        if (style == 1) {
            // LOWER MOON — a shorter four-sound sequence.
            sound(level, c, SoundEvents.f_12208_.m_203334_(), 2.0F, 0.5F, 0);
            sound(level, c, SoundEvents.f_11937_, 1.2F, 0.6F, 4);
            sound(level, c, SoundEvents.f_12331_, 1.5F, 0.6F, 9);
            sound(level, c, SoundEvents.f_12331_, 1.2F, 0.8F, 14);
        } else {
            // Upper Moon / Muzan — a full stinger cascade.
            sound(level, c, SoundEvents.f_11699_, 3.0F,
                    style == 3 ? 0.5F : 0.6F, t0);
            sound(level, c, SoundEvents.f_11913_, 1.4F, 0.4F, t0 + 3);
            sound(level, c, SoundEvents.f_12208_.m_203334_(), 2.5F, 0.5F, t0 + 3);
            sound(level, c, SoundEvents.f_12404_, 3.0F, 0.6F, t0 + 10);
            sound(level, c, SoundEvents.f_12331_, 1.6F, 0.5F, t0 + 16);
            sound(level, c, SoundEvents.f_12404_, 2.0F, 0.5F, t0 + 24);
            // short effect on nearby players
            for (ServerPlayer p : level.m_6907_())
                if (p.m_20182_().m_82554_(c) < 40)
                    p.m_7292_(new MobEffectInstance(MobEffects.f_216964_,
                            style == 3 ? 70 : 45, 0, false, false));
        }

        // Staged particle plumes rising from the body.
        int plumes = style == 1 ? 4 : 7;
        double r = boss.m_20205_() * 0.6;
        double h = boss.m_20206_() * 0.5;
        // Plumes start at t0 + i * 5 + 1, and each one rises 0.25 higher. A Lower Moon gets 1, 6,
        // 11 and 16. Muzan gets 31 through 61.
        for (int i = 0; i < plumes; i++) {
            // The loop index is copied so the lambda captures a fixed value per plume.
            final int stage = i;
            FormScheduler.schedule(t0 + i * 5 + 1, () -> {
                Vec3 pc = c.m_82520_(0, stage * 0.25, 0);
                level.m_8767_(ParticleTypes.f_123783_, pc.f_82479_,
                        pc.f_82480_, pc.f_82481_, 60, r, h, r, 0.03);
                level.m_8767_(ParticleTypes.f_123790_, pc.f_82479_, pc.f_82480_, pc.f_82481_, 40,
                        r, h, r, 0.02);
                level.m_8767_(ParticleTypes.f_123755_, pc.f_82479_, pc.f_82480_, pc.f_82481_,
                        6 + stage * 2, r * 0.6, h * 0.6, r * 0.6, 0.02);
                if (stage == 0) // one extra burst on the first plume
                    level.m_8767_(ParticleTypes.f_123746_, pc.f_82479_, pc.f_82480_, pc.f_82481_,
                            12, r, h, r, 0.04);
            });
        }
    }

    static void sound(ServerLevel level, Vec3 at, SoundEvent e, float vol,
            float pitch, int delay) {
        // A delay of zero or less plays at once instead of going through the scheduler. The Lower
        // Moon's opening sound takes this path, as does the Upper Moon's first cascade sound.
        if (delay <= 0)
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, e, SoundSource.HOSTILE, vol,
                    pitch);
        else
            FormScheduler.schedule(delay, () -> level.m_6263_(null, at.f_82479_, at.f_82480_,
                    at.f_82481_, e, SoundSource.HOSTILE, vol, pitch));
    }

    private DeathFx() {
    }
}
