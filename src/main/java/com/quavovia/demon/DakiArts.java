package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Obi arts ({@link BloodArt#OBI}). Ribbons are drawn with {@link SlashFx#obi}.
 */
public final class DakiArts {

    private static final BloodArt ART = BloodArt.OBI;

    /** Returns true if handled. */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        // Only skill numbers 1 to 3 do anything; any other number returns false with no effect.
        switch (s.number()) {
            case 1 -> eightfold(p, s, damage);
            case 2 -> obiPrison(p, s, damage);
            case 3 -> thousandObi(p, s, damage);
            default -> { return false; }
        }
        return true;
    }

    private static Vec3 waist(ServerPlayer p) {
        // Waist height, pulled slightly back from the facing direction.
        return p.m_20182_().m_82520_(0, 1.15, 0).m_82546_(DemonArtExecutor.flatLook(p).m_82490_(0.2));
    }

    /**
     * This rotates about the vertical axis and leaves y unchanged. Positive degrees turn +x toward
     * +z, so (1, 0, 0) at 90 becomes (0, 0, 1).
     */
    private static Vec3 rotY(Vec3 v, double deg) {
        double a = Math.toRadians(deg), c = Math.cos(a), s = Math.sin(a);
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /** A single forward obi ray; returns the number of entities hit. */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 from = waist(p);
        Vec3 to = from.m_82549_(p.m_20154_().m_82490_(7.5));
        SlashFx.obi(level, from, to, 0.45, 0.35, 1.2, 10);
        int hits = 0;
        // Each entity inLine returns within 0.8 of the 7.5-block ray is hit once and counted.
        for (LivingEntity e : DemonArtExecutor.inLine(p, from, to, 0.8)) {
            DemonArtExecutor.hit(p, ART, e, damage); hits++;
        }
        swish(level, from, 0.8f, 1.3f);
        return hits;
    }

    /**
     * Eightfold — four mirrored pairs of obi sweep out from the waist, one
     * pair per tick, starting in the middle and working outward. An entity
     * takes full damage from the first ribbon that strikes it and reduced
     * damage from later ones.
     */
    private static void eightfold(ServerPlayer p, DemonSkill s, float damage) {
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // half is read as degrees, since rotY converts with toRadians. With half = 75 the offsets
        // are about -75, -53.6, -32.1, -10.7, 10.7, 32.1, 53.6 and 75.
        double half = s.b();
        // Eight yaw offsets spread evenly across [-half, half].
        double[] offs = new double[8];
        for (int i = 0; i < 8; i++) offs[i] = -half + (2.0 * half * i) / 7.0;
        // Varied heights so the eight obi read as distinct ribbons.
        double[] heights = {-0.7, 1.5, 0.3, 2.2, -0.2, 1.8, 0.7, -0.9};
        // All four pairs share this set, so full damage applies only to the first contact across
        // every tick, not once per pair.
        Set<UUID> struck = new HashSet<>();
        for (int pair = 0; pair < 4; pair++) {
            final int k = pair;
            Runnable run = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 from = waist(p);
                // Index 3-k and its mirror 4+k: inner pair first.
                for (int side = 0; side < 2; side++) {
                    // k = 0 draws indices 3 and 4, the two nearest straight ahead; k = 3 draws 0
                    // and 7, the outer edges.
                    int idx = (side == 0) ? (3 - k) : (4 + k);
                    Vec3 dir = rotY(flat, offs[idx]);
                    Vec3 to = from.m_82549_(dir.m_82490_(s.a())).m_82520_(0, heights[idx], 0);
                    SlashFx.obi(level, from.m_82520_(0, side == 0 ? 0.3 : -0.3, 0), to, 0.6, 0.7, 1.4, 18);
                    // The damage line stays level at waist height; heights only shapes the drawn
                    // ribbon.
                    for (LivingEntity e : DemonArtExecutor.inLine(p, from, from.m_82549_(dir.m_82490_(s.a())), 1.1)) {
                        // Full damage on first contact, reduced afterwards.
                        DemonArtExecutor.hit(p, ART, e, struck.add(e.m_20148_()) ? damage : damage * 0.35f);
                    }
                }
                swish(level, from, 1.0f, 1.0f + k * 0.12f);
            };
            // Pair k fires k ticks after the cast, and pair 0 fires at once. Each run re-reads
            // waist and flat is fixed, so later pairs follow the caster's position but not their
            // turning.
            if (k == 0) run.run(); else FormScheduler.schedule(k, run);
        }
    }

    /**
     * Obi Prison — six ribbons rise from the rim of a circle at the aim
     * point; everything inside is hit and heavily slowed. 14 ticks later the
     * circle closes with a second hit that pulls targets toward the centre.
     */
    private static void obiPrison(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // g is fixed at cast time, so the closing hit lands on the same spot even if the caster
        // moves.
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        double r = s.b();
        Vec3 top = g.m_82520_(0, 3.2, 0);
        // Six ribbons around the rim.
        for (int i = 0; i < 6; i++) {
            double a = 2 * Math.PI * i / 6.0;
            SlashFx.obi(level, g.m_82520_(Math.cos(a) * r, 0.05, Math.sin(a) * r), top, 0.55, 0.5, 1.2, 30);
        }
        // Ribbon from the caster to the centre.
        Vec3 from = waist(p);
        SlashFx.obi(level, from, g.m_82520_(0, 1.2, 0), 0.50, 0.4, 1.0, 16);
        for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            // Lasts 60 ticks at amplifier 6.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 6));
        }
        swish(level, g, 1.0f, 0.8f);
        // The circle closes 14 ticks later, pulling targets inward.
        FormScheduler.schedule(14, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lvl = p.m_284548_();
            for (int i = 0; i < 4; i++) {
                double a = 2 * Math.PI * i / 4.0 + 0.4;
                SlashFx.obi(lvl, g.m_82520_(Math.cos(a) * r * 0.5, 0.05, Math.sin(a) * r * 0.5), g.m_82520_(0, 2.4, 0), 0.5, 0.3, 1.0, 14);
            }
            // Radius r + 0.5 also catches targets that drifted just past the rim since the first
            // hit.
            for (LivingEntity e : DemonArtExecutor.around(p, g.m_82520_(0, 0.9, 0), r + 0.5)) {
                DemonArtExecutor.hit(p, ART, e, damage);
                Vec3 out = g.m_82546_(e.m_20182_());
                out = new Vec3(out.f_82479_, 0, out.f_82481_);
                // The pull is skipped when the target is almost on the centre horizontally, where
                // the direction would be near zero.
                if (out.m_82556_() > 0.01) {
                    // Adds 0.3 toward the centre to the existing motion, horizontally only.
                    e.m_20256_(e.m_20184_().m_82549_(out.m_82541_().m_82490_(0.3)));
                }
                e.f_19864_ = true;
            }
            swish(lvl, g, 1.0f, 1.4f);
        });
    }

    /**
     * Thousand Obi — six ribbons rise around the caster, then six waves, six
     * ticks apart, each drop four obi: on up to three random foes in range,
     * the rest at random points. Each entity is hit at most once per wave.
     */
    private static void thousandObi(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // The rise: six ribbons from the caster up into the sky.
        Vec3 centre = p.m_20182_();
        // The rise uses the cast-time position, while each wave below re-reads the caster's
        // position.
        for (int i = 0; i < 6; i++) {
            double a = 2 * Math.PI * i / 6.0;
            SlashFx.obi(level, centre.m_82520_(0, 1.1, 0),
                centre.m_82520_(Math.cos(a) * 3.0, 5.5, Math.sin(a) * 3.0), 0.5, 0.6, 1.5, 24);
        }
        // Waves run at ticks 0, 6, 12, 18, 24 and 30.
        for (int wave = 0; wave < 6; wave++) {
            final int w = wave;
            Runnable rain = () -> {
                if (!p.m_6084_()) return;
                ServerLevel lvl = p.m_284548_();
                Vec3 c = p.m_20182_();
                List<LivingEntity> foes = new ArrayList<>(DemonArtExecutor.around(p, c.m_82520_(0, 0.9, 0), s.a()));
                // Shuffling with a seed drawn from the player's random picks a different three
                // foes each wave when more are in range.
                Collections.shuffle(foes, new Random(p.m_217043_().m_188505_()));
                List<Vec3> strikes = new ArrayList<>();
                for (int i = 0; i < Math.min(3, foes.size()); i++) {
                    strikes.add(foes.get(i).m_20182_());
                }
                // There are always four strikes: with three foes in range one lands at a random
                // point, with none all four do.
                while (strikes.size() < 4) {
                    double ang = p.m_217043_().m_188500_() * Math.PI * 2;
                    // Random points fall 2 to a() blocks out; for a() = 8, between 2 and 8.
                    double d = 2.0 + p.m_217043_().m_188500_() * (s.a() - 2.0);
                    strikes.add(c.m_82520_(Math.cos(ang) * d, 0, Math.sin(ang) * d));
                }
                // This set covers one wave only, so an entity can take one hit from each of the
                // six waves.
                Set<UUID> hitThisWave = new HashSet<>();
                for (Vec3 at : strikes) {
                    // Each ribbon starts 7 blocks above its strike point, shifted up to 3 blocks
                    // each way horizontally.
                    Vec3 sky = at.m_82520_((p.m_217043_().m_188500_() - 0.5) * 6, 7.0, (p.m_217043_().m_188500_() - 0.5) * 6);
                    SlashFx.obi(lvl, sky, at.m_82520_(0, 0.1, 0), 0.5, 0.25, 0.8, 12);
                    for (LivingEntity e : DemonArtExecutor.around(p, at.m_82520_(0, 0.9, 0), 1.7)) {
                        if (hitThisWave.add(e.m_20148_())) DemonArtExecutor.hit(p, ART, e, damage);
                    }
                }
                swish(lvl, c, 0.9f, 0.9f + w * 0.08f);
            };
            if (wave == 0) rain.run(); else FormScheduler.schedule(wave * 6, rain);
        }
    }

    /**
     * Three sounds are layered: the second at 0.8 of volume and pitch, the third at 0.6 volume.
     */
    private static void swish(ServerLevel level, Vec3 at, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11678_, SoundSource.PLAYERS, volume * 0.8f, pitch * 0.8f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12639_, SoundSource.PLAYERS, volume * 0.6f, pitch);
    }

    private DakiArts() {}
}
