/*
 * Defines the server-side behaviour of each demon boss as a nested subclass of BossEntity, along
 * with a few static helpers they share. In each boss, chooseAttack turns distance, health and
 * randomness into an attack index. performAttack then turns that index into animation triggers,
 * SlashFx visuals, BossSkills hit shapes and sounds. Follow-ups are often spread over time through
 * FormScheduler callbacks, many of which first check that the boss is still alive. Some bosses
 * also keep state across secondTick calls and write it to their save tag: Upper Six partners go
 * down rather than die while the other stands, Hantengu splits into clones that depend on him,
 * Kokushibo switches to a stronger phase, and Enmu's death on the train derails it and schedules
 * Akaza's landing.
 */
package com.quavovia.boss;

import com.quavovia.demon.InfinityCastle;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;
import com.quavovia.world.proc.Frame;
import com.quavovia.world.proc.MugenTrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Static holder for the shared helpers and the boss classes; the private constructor at the end
 * keeps it from being instantiated.
 */
public final class Bosses {

    // ---------- shared helpers used by every boss ----------

    static int choose(BossEntity b, int count, int last) {
        // Draws a random attack index in 0..count-1 that differs from last whenever count > 1: on
        // a repeat it shifts forward by 1 plus a second draw below count-1, wrapping mod count.
        // With count 4 and last 2, a first draw of 2 becomes (3 + r) % 4 for r in 0..2, so 3, 0 or
        // 1; overall each of the other three comes up one time in three. A last value outside the
        // range leaves the first draw untouched.
        int id = b.m_217043_().m_188503_(count);
        if (id == last && count > 1) id = (id + 1 + b.m_217043_().m_188503_(count - 1)) % count;
        return id;
    }

    /**
     * Horizontal unit vector from one entity toward the other, ignoring height. When both share
     * x/z (squared length under 1e-6) it falls back to +Z, so callers never get a zero or NaN
     * direction from normalising.
     */
    static Vec3 dirTo(LivingEntity from, LivingEntity to) {
        Vec3 d = new Vec3(to.m_20185_() - from.m_20185_(), 0, to.m_20189_() - from.m_20189_());
        return d.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
    }

    /**
     * Rotates v about the vertical axis by deg degrees and leaves y unchanged: x' = x·cos − z·sin,
     * z' = x·sin + z·cos. Rotating (1, 0, 0) by 90 gives about (0, 0, 1), so positive angles turn
     * from +X toward +Z.
     */
    static Vec3 rotY(Vec3 v, double deg) {
        double r = Math.toRadians(deg), c = Math.cos(r), s = Math.sin(r);
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /**
     * Applies slowness for ticks at amplifier amp, where amplifier 0 is the first level.
     */
    static void slow(LivingEntity e, int amp, int ticks) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, amp));
    }

    /**
     * Replaces e's motion rather than adding to it: horizontal speed str directed away from src,
     * plus vertical speed up. Coincident x/z falls back to +Z. The hurt-marked flag makes the new
     * motion get sent to a player's client; without it a knocked player would not visibly move.
     */
    static void knock(LivingEntity src, LivingEntity e, double str, double up) {
        Vec3 d = new Vec3(e.m_20185_() - src.m_20185_(), 0, e.m_20189_() - src.m_20189_());
        d = d.m_82556_() < 1e-4 ? new Vec3(0, 0, 1) : d.m_82541_();
        e.m_20334_(d.f_82479_ * str, up, d.f_82481_ * str);
        e.f_19864_ = true;
    }

    /**
     * Precondition: the boss's level must be a ServerLevel, or this unchecked cast throws
     * ClassCastException.
     */
    static ServerLevel sl(BossEntity b) {
        return (ServerLevel) b.m_9236_();
    }

    /**
     * Turns a direction into the yaw angle that the SlashFx drawing calls take.
     */
    static float yaw(Vec3 dir) {
        return SlashFx.yawOf(dir);
    }

    /**
     * True only when current health is strictly below frac of max health. With max 200 and frac
     * 0.5, health 100 is not low but 99.5 is.
     */
    static boolean low(BossEntity b, float frac) {
        return b.m_21223_() < b.m_21233_() * frac;
    }

    /**
     * Sets e's motion toward the boss at horizontal speed str, plus a 0.25 upward hop, replacing
     * its current motion. It does nothing when the two share x/z, because that direction cannot be
     * normalised.
     */
    static void pull(BossEntity b, LivingEntity e, double str) {
        Vec3 d = new Vec3(b.m_20185_() - e.m_20185_(), 0, b.m_20189_() - e.m_20189_());
        if (d.m_82556_() < 1e-4) return;
        e.m_20256_(d.m_82541_().m_82490_(str).m_82520_(0, 0.25, 0));
        e.f_19864_ = true;
    }

    /**
     * Plays a hostile-category sound at a point with no excluded player, so every player in
     * earshot hears it.
     */
    static void sound(BossEntity b, Vec3 at, SoundEvent s, float vol, float pitch) {
        b.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, s, SoundSource.HOSTILE, vol, pitch);
    }

    /**
     * Applies three effects for ticks: one effect, slowness at amplifier 4, and a third effect
     * lasting 40 ticks longer. A player also gets the falling-asleep message on the action bar,
     * which is what the true flag selects.
     */
    static void sleep(LivingEntity e, int ticks) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0));
        slow(e, 4, ticks);
        e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, ticks + 40, 0));
        if (e instanceof ServerPlayer sp) sp.m_5661_(Component.m_237115_("message.quavovia.fall_asleep").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    /**
     * Close-to-mid range boss whose fourth attack, a pulling blood storm, can only be chosen below
     * half health.
     */
    public static class Kamanue extends BossEntity {
        static final int GOLD = 0xFFE8B830, BLOOD = 0xFFC01828;
        public Kamanue(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.KAMANUE;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Order matters: the one-in-three desperation roll runs first and only below half
            // health, so above half it is never picked. Beyond 5 blocks the cage pull (0) comes
            // two times in three and the dash (2) otherwise. Within 5 blocks it is a coin flip
            // between the spin (1) and the dash.
            if (low(this, 0.5f) && f_19796_.m_188503_(3) == 0) return 3;          // blood rage
            if (d > 5) return f_19796_.m_188503_(3) == 0 ? 2 : 0;
            return f_19796_.m_188499_() ? 1 : 2;
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            // Direction toward the target, captured at cast time; delayed follow-ups either reuse
            // it or re-aim.
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                       // ghostly cage + reaping strike
                    triggerAnim("action", "cast");
                    Vec3 from = chest();
                    Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.6, 0);
                    SlashFx.threads(lv, from, to, .5, 3, 0, .25, BLOOD, 14);
                    SlashFx.sickle(lv, from, to, .9, 40, 0, 10);
                    // The cage line runs from the chest to 60% of the target's height and one
                    // block past it, so every entity hit along it is pulled toward the boss and
                    // slowed.
                    BossSkills.line(this, from, to.m_82546_(from), from.m_82554_(to) + 1, 1, dmg(.9), null, e -> {
                        pull(this, e, 1.3);
                        slow(e, 2, 30);
                    });
                    sound(this, from, SoundEvents.f_11941_, 1.2f, .6f);
                    // The crescent fires 9 later. It is skipped if the boss has died in the
                    // meantime, and it re-aims at the current target, falling back to the
                    // cast-time direction when there is none.
                    FormScheduler.schedule(9, () -> {                            // follow-up crescent
                        if (!m_6084_()) return;
                        Vec3 dd = m_5448_() != null ? dirTo(this, m_5448_()) : dir;
                        SlashFx.arc(sl(this), chest(), yaw(dd), 0, 20, 4, .9, 80, GOLD, 9, false);
                        BossSkills.cone(this, dd, 4.2, 70, dmg(1), null, null);
                        sound(this, chest(), SoundEvents.f_12317_, 1.0f, .7f);
                    });
                }
                case 1 -> {                                                       // dual-blade spin
                    triggerAnim("action", "attack");
                    SlashFx.arc(lv, chest(), yaw(dir), 0, 0, 4.8, 1.2, 110, GOLD, 10, false);
                    BossSkills.cone(this, dir, 4.8, 100, dmg(1.1), null, e -> knock(this, e, .6, .3));
                    sound(this, chest(), SoundEvents.f_12317_, 1.2f, .6f);
                    // The mirrored second swing reuses the cast-time dir instead of re-aiming. It
                    // starts 180 degrees round, deals less damage (0.9 vs 1.1) and knocks harder
                    // (0.9 vs 0.6).
                    FormScheduler.schedule(6, () -> {                            // mirrored swing
                        if (!m_6084_()) return;
                        SlashFx.arc(sl(this), chest().m_82520_(0, .3, 0), yaw(dir), 0, 180, 4.8, 1.2, 110, BLOOD, 10, true);
                        BossSkills.cone(this, dir, 4.8, 100, dmg(.9), null, e -> knock(this, e, .9, .4));
                        sound(this, chest(), SoundEvents.f_12317_, 1.2f, .8f);
                    });
                }
                case 2 -> {                                                       // dash pierce
                    triggerAnim("action", "attack");
                    // start is read before the dash, so the streak spans from the old chest
                    // position to wherever chest() reports once BossSkills.dash has run.
                    Vec3 start = chest();
                    BossSkills.dash(this, dir, 9, 1.2, dmg(1.3), null, e -> knock(this, e, .5, .4));
                    SlashFx.streak(lv, start, chest(), 1, BLOOD, 8);
                    SlashFx.claw(lv, chest(), yaw(dir), 0, -35, 3.2, .8, 70, GOLD, 9, false);
                    sound(this, chest(), SoundEvents.f_12357_, 1f, 1.2f);
                }
                default -> {                                                      // desperation: blood curtain pull
                    triggerAnim("action", "special");
                    SlashFx.bloodStorm(lv, this, m_20182_(), 4.2, 2.6, 14, 18, 56);
                    sound(this, m_20182_(), SoundEvents.f_12558_, 0.8f, .5f);
                    // Each firing bursts in radius 4.2 around the boss's position at that moment
                    // and pulls hit entities inward at speed 0.5.
                    BossSkills.repeat(this, 4, 12, () -> {
                        BossSkills.burst(this, m_20182_(), 4.2, dmg(.6), null, e -> pull(this, e, 0.5));
                        sound(this, m_20182_(), SoundEvents.f_12317_, .9f, 1.3f);
                    });
                }
            }
        }
    }

    public static class Rui extends BossEntity {
        static final int RED = 0xFFE0182A, WHITE = 0xFFF2F2F2;
        public Rui(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.RUI;
        }

        @Override
        protected double preferredRange() {
            return 7;
        }

        @Override
        public int attackCount() {
            return 5;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Below half health there is a one-in-three chance of the needle attack (4). Otherwise
            // choose picks among 0..3 and never repeats the previous pick.
            if (low(this, 0.5f) && f_19796_.m_188503_(3) == 0) return 4;          // sync up
            return choose(this, 4, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                       // long thread lash
                    triggerAnim("action", "attack");
                    Vec3 from = chest(), to = from.m_82549_(dir.m_82490_(13));
                    // The thread colour switches from white to red once health drops below half.
                    SlashFx.threads(lv, from, to, 2, 5, 0, .05, low(this, .5f) ? RED : WHITE, 10);
                    BossSkills.line(this, from, dir, 13, .9, dmg(1.1), null, e -> slow(e, 3, 50));
                    sound(this, from, SoundEvents.f_12524_, 1.2f, 1.3f);
                }
                case 1 -> {                                                       // web dome + lock
                    triggerAnim("action", "cast");
                    // g is frozen at the target's position at cast time, so the follow-up 14 later
                    // bursts where the target was, not where it is.
                    Vec3 g = t.m_20182_();
                    SlashFx.web(lv, g.m_82520_(0, 4.5, 0), m_146908_(), -90, 3, 3.4, 12, 5, 3.6, true, RED, 30);
                    BossSkills.burst(this, g, 3.4, dmg(1.2), null, e -> slow(e, 4, 70));
                    sound(this, g, SoundEvents.f_12432_, 1f, .7f);
                    FormScheduler.schedule(14, () -> {
                        if (m_6084_()) BossSkills.burst(this, g, 2.8, dmg(0.8), null, null);
                        sound(this, g, SoundEvents.f_12524_, 1f, 1.6f);
                    });
                }
                case 2 -> {                                                       // shrinking web cage, pulls inward
                    triggerAnim("action", "cast");
                    Vec3 g = t.m_20182_();
                    double r = 5;
                    SlashFx.dome(lv, g, r, 14, 5, true, RED, 36);
                    BossSkills.burst(this, g, r, dmg(0.6), null, e -> slow(e, 5, 40));
                    for (int i = 0; i < 4; i++) {
                        // k copies the loop index because the lambda needs an effectively final
                        // value.
                        int k = i;
                        FormScheduler.schedule(15 + i * 3, () -> {
                            if (!m_6084_()) return;
                            // Each of the four delayed rings, at 15, 18, 21 and 24, shrinks by 18%
                            // of r per step. rr comes out as 4.1, 3.2, 2.3 and 1.4, so the 1.4
                            // floor is only reached on the last step. The burst reaches 0.6 beyond
                            // rr.
                            double rr = Math.max(1.4, r * (1.0 - 0.18 * (k + 1)));   // shrinking ring walks inward
                            BossSkills.burst(this, g, rr + 0.6, dmg(0.55), null, e -> {
                                Vec3 pl = g.m_82546_(e.m_20182_());
                                // The vertical part is dropped so the nudge is horizontal.
                                // Entities within 0.1 of the centre (squared 0.01) are left alone,
                                // which avoids normalising a near-zero vector. Otherwise 0.25
                                // toward g is added to their motion.
                                pl = new Vec3(pl.f_82479_, 0, pl.f_82481_);
                                if (pl.m_82556_() > 0.01) {
                                    e.m_20256_(e.m_20184_().m_82549_(pl.m_82541_().m_82490_(0.25)));
                                    e.f_19864_ = true;
                                }
                            });
                            // Each ring's web sits half a block higher and turns 40 degrees
                            // further than the one before.
                            SlashFx.web(sl(this), g.m_82520_(0, 0.2 + k * 0.5, 0), k * 40, -90, 6, rr, 10, 2, 0, false, RED, 10);
                            sound(this, g, SoundEvents.f_12317_, 0.8f, 1.2f + k * 0.15f);
                        });
                    }
                }
                case 3 -> {                                                       // summon spider spawn
                    triggerAnim("action", "cast");
                    // Summons through BossSkills.summon, using a vanilla entity type created in
                    // the boss's level and cast to Mob.
                    BossSkills.summon(this, () -> (Mob) EntityType.f_20554_.m_20615_(m_9236_()), 3, 2.5, t);
                    SlashFx.web(lv, m_20182_().m_82520_(0, .1, 0), 0, -90, 2, 2.5, 10, 3, 0, false, WHITE, 24);
                }
                default -> {                                                       // webbed needles
                    triggerAnim("action", "special");
                    Vec3 from = chest().m_82549_(dir.m_82490_(0.6));
                    Vec3 to = from.m_82549_(dir.m_82490_(15));
                    // The webs are drawn with a yaw facing backward, 180 degrees from the attack
                    // direction.
                    float back = yaw(dir) + 180;
                    SlashFx.web(lv, from, back, 0, 28, 3, 14, 5, 15, false, RED, 18);
                    SlashFx.web(lv, from, back, 0, -20, 1.8, 10, 3, 13.5, false, RED, 18);
                    BossSkills.line(this, from, dir, 15, 1.8, dmg(1.4), null, null);
                    // A second line follows 4 later along the same captured from and dir. It is
                    // wider (2.2 vs 1.8) but deals half the damage.
                    FormScheduler.schedule(4, () -> {
                        if (m_6084_())
                            BossSkills.line(this, from, dir, 15, 2.2, dmg(.7), null, null);
                    });
                    sound(this, from, SoundEvents.f_12524_, 1.3f, .9f);
                }
            }
        }
    }

    public static class Mukago extends BossEntity {
        static final int PURPLE = 0xFFB04A9A, FUR = 0xFFF0EEF4;
        public Mukago(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.MUKAGO;
        }

        @Override
        protected double preferredRange() {
            return 6;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Below 40% health and within 5 blocks, a coin flip picks the storm (3). Otherwise any
            // distance under 4 always picks the charge (1). Beyond that, choose rotates among 0..2
            // without repeats, which still includes the charge.
            if (low(this, 0.4f) && d < 5 && f_19796_.m_188503_(2) == 0) return 3; // zero beat
            if (d < 4) return 1;                                                   // close range: charge
            return choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                       // triple paper volley
                    triggerAnim("action", "cast");
                    // Three volleys at angle offsets 0, −25 and +25 degrees. The first runs at
                    // once and the others are scheduled at 6 and 12. Each volley re-aims at the
                    // current target before its offset is applied, and falls back to dir when
                    // there is no target.
                    int[] fan = {0, -25, 25};
                    for (int i = 0; i < 3; i++) {
                        double a = fan[i];
                        Runnable volley = () -> {
                            if (!m_6084_()) return;
                            Vec3 d = rotY(m_5448_() != null ? dirTo(this, m_5448_()) : dir, a);
                            Vec3 from = chest(), to = from.m_82549_(d.m_82490_(12));
                            SlashFx.needles(sl(this), from, to, 1.6, 24, 10);
                            BossSkills.line(this, from, d, 12, 1.3, dmg(.7), null, e -> slow(e, 1, 40));
                            sound(this, from, SoundEvents.f_11687_, 1f, 1.5f);
                        };
                        // Running index 0 directly puts the first volley in the same call as the
                        // cast animation.
                        if (i == 0) volley.run();
                        else FormScheduler.schedule(i * 6, volley);
                    }
                }
                case 1 -> {                                                       // blink-claw rampage
                    triggerAnim("action", "special");
                    Vec3 start = chest();
                    BossSkills.dash(this, dir, 8, 1.3, dmg(1.5), null, e -> knock(this, e, 1.1, .5));
                    SlashFx.streak(lv, start, chest(), 1.1, FUR, 7);
                    SlashFx.shock(lv, chest().m_82549_(dir.m_82490_(1.2)), 2.2, 14, PURPLE, 9);
                    sound(this, chest(), SoundEvents.f_144170_, 1.2f, .8f);
                }
                case 2 -> {                                                       // seismic stomp trail — three pulses
                    triggerAnim("action", "cast");
                    for (int k = 1; k <= 3; k++) {
                        // Three pulses at 3, 6 and 9 blocks ahead along the cast-time direction,
                        // each snapped by groundAt. Their delays of 16, 22 and 28 make them walk
                        // outward. Each hit is knocked mostly upward (0.1 out, 0.8 up).
                        Vec3 c = BossSkills.groundAt(this, m_20182_().m_82549_(dir.m_82490_(3.0 * k)));
                        int delay = 10 + k * 6;
                        BossSkills.telegraph(this, c, 2.0, delay, () -> {
                            SlashFx.shadow(sl(this), c, 1.8, 2.6, 12, false, 18);
                            BossSkills.burst(this, c, 2.0, dmg(1.3), null, e -> knock(this, e, .1, .8));
                            sound(this, c, SoundEvents.f_144126_, 1.2f, .7f);
                        });
                    }
                }
                default -> {                                                       // storm of cuts around self
                    triggerAnim("action", "special");
                    for (int k = 0; k < 6; k++) {
                        // Six needle spokes 60 degrees apart, starting from the target direction.
                        Vec3 d = rotY(dir, k * 60);
                        SlashFx.needles(lv, chest(), chest().m_82549_(d.m_82490_(4)), 1.2, 10, 10);
                    }
                    SlashFx.shock(lv, chest(), 2.6, 18, FUR, 8);
                    BossSkills.burst(this, m_20182_(), 3.8, dmg(1.0), null, e -> knock(this, e, 1f, .4));
                    // A reverse dash with zero damage and no particle serves as a backward leap
                    // after the burst. The boss then gives itself a 60-tick effect at amplifier 1.
                    BossSkills.dash(this, dir.m_82548_(), 8, 0.1, 0, null, null);
                    m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 1));
                    sound(this, m_20182_(), SoundEvents.f_11949_, 1.2f, .8f);
                }
            }
        }
    }

    public static class Wakuraba extends BossEntity {
        static final int GREEN = 0xFF9ACD3A, GHOST = 0xFFD8F0B0;
        public Wakuraba(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.WAKURABA;
        }

        @Override
        public int attackCount() {
            return 3;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Beyond 4 blocks the triple blink (0) is chosen three times in four and the claw
            // combo (1) otherwise. Up close it is a coin flip between the combo and the flurry
            // (2).
            if (d > 4) return f_19796_.m_188503_(4) == 0 ? 1 : 0;          // mostly the phase blink from range
            return f_19796_.m_188499_() ? 1 : 2;
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                       // phase triple blink
                    triggerAnim("action", "attack");
                    // Blink offsets in degrees around the target, measured from the target-to-boss
                    // direction: one flank, the other flank, then straight behind. The blinks run
                    // at delays 0, 6 and 12.
                    int[] side = {70, -70, 180};
                    for (int i = 0; i < 3; i++) {
                        int s = side[i];
                        Runnable blink = () -> {
                            // Prefers the current live target, otherwise the entity given at cast
                            // time. The whole blink is skipped if either the boss or that entity
                            // is dead.
                            LivingEntity tg = m_5448_() != null && m_5448_().m_6084_() ? m_5448_() : t;
                            if (!m_6084_() || !tg.m_6084_()) return;
                            Vec3 old = chest();
                            // The landing spot is 2.4 blocks from the target along the rotated
                            // direction, snapped by groundAt. The teleport only happens if the
                            // bounding box shifted there has no collisions, so a blocked spot
                            // leaves the boss in place while the strike still fires.
                            Vec3 spot = BossSkills.groundAt(this, tg.m_20182_().m_82549_(rotY(dirTo(tg, this), s).m_82490_(2.4)));
                            if (m_9236_().m_45756_(this, m_20191_().m_82383_(spot.m_82546_(m_20182_()))))
                                m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                            Vec3 dd = dirTo(this, tg);
                            SlashFx.streak(sl(this), old, chest(), 0.7, GHOST, 7);
                            // Tilt and mirroring follow the side: positive offsets tilt −30, and
                            // negative ones tilt +30 and are mirrored.
                            SlashFx.claw(sl(this), chest(), yaw(dd), 0, s > 0 ? -30 : 30, 2.8, 0.7, 60, GREEN, 8, s < 0);
                            // Damage lands in a radius of 1.8 at the target's feet whether or not
                            // the teleport happened.
                            BossSkills.burst(this, tg.m_20182_(), 1.8, dmg(.8), null, null);
                            sound(this, chest(), SoundEvents.f_12317_, 1f, 1.5f);
                        };
                        if (i == 0) blink.run();
                        else FormScheduler.schedule(i * 6, blink);
                    }
                }
                case 1 -> {                                                       // claw combo
                    triggerAnim("action", "attack");
                    Vec3 at = chest();
                    SlashFx.claw(lv, at, yaw(dir), 0, -25, 4.5, .9, 60, GREEN, 9, false);
                    BossSkills.cone(this, dir, 4.6, 60, dmg(1.1), null, null);
                    // ahead is fixed at cast time, 2.5 blocks toward the target, so the delayed
                    // second hit at 15 bursts there even if the boss has moved.
                    Vec3 ahead = m_20182_().m_82549_(dir.m_82490_(2.5));
                    SlashFx.arc(lv, at, yaw(dir), 0, 25, 4.5, .6, 60, GHOST, 22, true);
                    sound(this, at, SoundEvents.f_12317_, 1.1f, 1.2f);
                    FormScheduler.schedule(15, () -> {
                        if (!m_6084_()) return;
                        SlashFx.claw(sl(this), at, yaw(dir), 0, 25, 4.5, .9, 60, GHOST, 9, true);
                        BossSkills.burst(this, ahead, 3, dmg(.9), null, null);
                        sound(this, at, SoundEvents.f_12317_, 1.1f, 1.7f);
                    });
                }
                default -> {                                                       // claw flurry
                    triggerAnim("action", "attack");
                    // Four swipes at delays 0, 4, 8 and 12. Tilt alternates −40 and +40, the odd
                    // swipes are mirrored, and pitch rises from 1.4 to 1.7. Each swipe re-aims at
                    // the current target.
                    for (int i = 0; i < 4; i++) {
                        int k = i;
                        Runnable swipe = () -> {
                            if (!m_6084_()) return;
                            Vec3 dd = m_5448_() != null ? dirTo(this, m_5448_()) : dir;
                            SlashFx.claw(sl(this), chest(), yaw(dd), 0, k % 2 == 0 ? -40 : 40, 3.6, .7, 70, GREEN, 7, k % 2 == 1);
                            BossSkills.cone(this, dd, 3.8, 70, dmg(.6), null, null);
                            sound(this, chest(), SoundEvents.f_12317_, .9f, 1.4f + k * 0.1f);
                        };
                        if (i == 0) swipe.run();
                        else FormScheduler.schedule(i * 4, swipe);
                    }
                }
            }
        }
    }

    public static class Rokuro extends BossEntity {
        static final int EARTH = 0xFFB08A60, BLOOD = 0xFFA01818;
        public Rokuro(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.ROKURO;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // The checks run in order. First comes the pulse roll, which needs health under half
            // and distance under 5. Then any other distance under 5 slams (0), anything over 9
            // leaps (2), and from 5 to 9 it is a coin flip between the trail (1) and the leap.
            if (low(this, 0.5f) && d < 5 && f_19796_.m_188503_(3) == 0) return 3;
            if (d < 5) return 0;                                              // point-blank slam
            if (d > 9) return 2;                                              // leap-slam
            return f_19796_.m_188499_() ? 1 : 2;
        }

        /**
         * Shared impact for the point-blank and leap slams. The cracks reach one block past the
         * damage radius r, and the debris particles copy the block under g. Every entity in radius
         * r takes damage and is knocked out and up.
         */
        void slam(Vec3 g, double r, float damage) {
            ServerLevel lv = sl(this);
            SlashFx.cracks(lv, g, r + 1, 12, 40);
            SlashFx.shock(lv, g.m_82520_(0, .6, 0), r * .7, 16, EARTH, 9);
            SlashFx.shockwave(lv, g.m_82520_(0, .3, 0), 0, -90, 0, r, 24, 180, 12, false);
            lv.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, m_9236_().m_8055_(BossSkills.below(g))),
                    g.f_82479_, g.f_82480_ + .2, g.f_82481_, 30, r * .4, .2, r * .4, .2);
            BossSkills.burst(this, g, r, damage, null, e -> knock(this, e, .8, .6));
            sound(this, g, SoundEvents.f_11913_, 1f, .6f);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "cast");
                    // The slam centres on where the boss stands when the telegraph resolves,
                    // because m_20182_ is read inside the callback.
                    BossSkills.telegraph(this, m_20182_(), 4.5, 18, () -> {
                        triggerAnim("action", "attack");
                        slam(m_20182_(), 4.5, dmg(2.0));
                    });
                }
                case 1 -> {                                                       // advancing shockwave trail
                    triggerAnim("action", "attack");
                    for (int k = 1; k <= 5; k++) {
                        // kk copies k so the lambda can use it for the pitch step.
                        int kk = k;
                        // Five impacts at 2.4, 4.8, 7.2, 9.6 and 12 blocks ahead, fixed at cast
                        // time, with delays 7, 11, 15, 19 and 23. The pitch climbs 0.05 per step.
                        Vec3 c = BossSkills.groundAt(this, m_20182_().m_82549_(dir.m_82490_(2.4 * k)));
                        FormScheduler.schedule(3 + k * 4, () -> {
                            if (!m_6084_()) return;
                            SlashFx.cracks(sl(this), c, 2.2, 6, 30);
                            SlashFx.shock(sl(this), c.m_82520_(0, .5, 0), 1.4, 10, EARTH, 7);
                            BossSkills.burst(this, c, 1.9, dmg(1.1), null, e -> knock(this, e, .1, .7));
                            sound(this, c, SoundEvents.f_144135_, 1.2f, .5f + kk * 0.05f);
                        });
                    }
                }
                case 2 -> {                                                       // leap-slam AoE, telegraphed
                    triggerAnim("action", "special");
                    // The landing point is the target's position at cast time, so the slam lands
                    // there even if the target moves during the telegraph of 15.
                    Vec3 c = t.m_20182_();
                    BossSkills.telegraph(this, c, 3.2, 15, () -> {
                        m_6021_(c.f_82479_, c.f_82480_, c.f_82481_);               // teleports onto the marked spot
                        // Fall distance is zeroed after the teleport, so the jump leaves no
                        // accumulated fall distance on the boss.
                        f_19789_ = 0;
                        slam(c, 3.2, dmg(1.6));
                    });
                }
                default -> {                                                       // repeated blood pulses around self
                    triggerAnim("action", "special");
                    BossSkills.repeat(this, 3, 10, () -> {
                        SlashFx.shock(sl(this), chest(), 2.4, 18, BLOOD, 8);
                        // lv is the level captured at cast time and reused by each repeat.
                        lv.m_8767_(BossSkills.dust(0x9A0A0A, 1.8f), m_20185_(), m_20186_() + 1.2, m_20189_(), 24, 0.8, 0.8, 0.8, 0);
                        BossSkills.burst(this, m_20182_(), 3.6, dmg(0.9), null, e -> knock(this, e, .7, .3));
                        sound(this, chest(), SoundEvents.f_12388_, 1.3f, .5f);
                    });
                }
            }
        }
    }

    public static class Enmu extends BossEntity {
        static final DustParticleOptions P = BossSkills.dust(0x6A3A7E, 1.4f);
        public Enmu(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.ENMU;
        }

        @Override
        protected double preferredRange() {
            return 8;
        }

        @Override
        public int attackCount() {
            return 5;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Below half health a one-in-three roll picks the tentacle field (4); otherwise choose
            // cycles through 0..3 without repeating.
            return low(this, 0.5f) && f_19796_.m_188503_(3) == 0 ? 4 : choose(this, 4, lastAttack);
        }

        @Override
        public void m_6667_(DamageSource source) {
            // Normal death handling runs first. The train sequence runs only on the server, and
            // only when the boss's home kind is mugen_train with a non-null frame.
            super.m_6667_(source);
            if (!(m_9236_() instanceof ServerLevel lv)) return;
            if ("mugen_train".equals(homeKind()) && home() != null) {
                Frame f = home();
                // The frame and seed are copied into locals so the delayed callbacks still have
                // them after this entity is gone.
                long seed = homeSeed();
                lv.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5f, .5f);
                lv.m_5594_(null, m_20183_(), SoundEvents.f_11668_, SoundSource.HOSTILE, 2f, .4f);
                FormScheduler.schedule(10, () -> {
                    // At 10, the train is derailed for this frame and seed, and particles burst at
                    // frame offset (55, 2, 6). Every player within 120 blocks of that point is
                    // told, with the distance compared squared against 14400.
                    MugenTrain.derail(lv, f, seed);
                    BlockPos mid = f.pos(55, 2, 6);
                    lv.m_8767_(ParticleTypes.f_123777_, mid.m_123341_(), mid.m_123342_(), mid.m_123343_(), 60, 18, 2, 4, .02);
                    lv.m_8767_(ParticleTypes.f_123813_, mid.m_123341_(), mid.m_123342_(), mid.m_123343_(), 12, 16, 1, 3, 0);
                    for (ServerPlayer p : lv.m_6907_())
                        if (p.m_20275_(mid.m_123341_(), mid.m_123342_(), mid.m_123343_()) < 120 * 120)
                            p.m_213846_(Component.m_237115_("message.quavovia.train_derailed").m_130940_(ChatFormatting.GOLD));
                });
                // At 70 Akaza lands on the same frame; landAtTrain itself declines if Upper Three
                // is already slain.
                FormScheduler.schedule(70, () -> Akaza.landAtTrain(lv, f));
                return;
            }
        }

        void tentacles(Vec3 g, double r, int n, double height) {
            ServerLevel lv = sl(this);
            for (int i = 0; i < n; i++) {
                // Spreads n tentacles around g. Slot i sits at angle 2π·i/n plus up to 0.5 radians
                // of jitter, at 40% to 100% of r. With n = 5 the slots are 72 degrees apart. Each
                // tip leans 0.8 further outward and rises by height.
                double a = Math.PI * 2 * i / n + f_19796_.m_188500_() * 0.5;
                double rr = r * (0.4 + f_19796_.m_188500_() * 0.6);
                Vec3 base = BossSkills.groundAt(this, g.m_82520_(Math.cos(a) * rr, 0, Math.sin(a) * rr));
                SlashFx.tentacle(lv, base, base.m_82520_(Math.cos(a) * 0.8, height, Math.sin(a) * 0.8), 0.45, 1.2, 26);
            }
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            ServerLevel lv = sl(this);
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                       // sleep whisper breath
                    triggerAnim("action", "cast");
                    // The breath starts 1.15 up and 0.7 forward and forms a cone 11 long and 35
                    // degrees wide. Each entity hit is put to sleep for 80.
                    Vec3 mouth = m_20182_().m_82520_(0, 1.15, 0).m_82549_(dir.m_82490_(.7));
                    SlashFx.whisper(lv, mouth, yaw(dir), 0, 11, 35, 36);
                    BossSkills.cone(this, dir, 11, 35, dmg(.6), null, e -> sleep(e, 80));
                    sound(this, mouth, SoundEvents.f_215671_, 1.2f, .45f);
                }
                case 1 -> {                                                       // repeated sleep stare at the target's spot
                    triggerAnim("action", "cast");
                    Vec3 g = t.m_20182_();
                    SlashFx.eyes(lv, g.m_82520_(0, 1.7, 0), 3.4, 11, 0.6, 80);
                    // slept holds the UUIDs already hit. Across the seven stares (one now, six
                    // more at 10 to 60) each entity is damaged and put to sleep only once, however
                    // long it stays within 4.5 of the fixed spot g.
                    Set<UUID> slept = new HashSet<>();
                    Runnable stare = () -> BossSkills.burst(this, g, 4.5, 0, null, e -> {
                        if (slept.add(e.m_20148_())) {
                            // The burst itself does 0 damage. The invulnerability window is
                            // cleared so that the hurt call right after it is not ignored because
                            // of a recent hit.
                            e.f_19802_ = 0;
                            e.m_6469_(m_269291_().m_269333_(this), dmg(.8));  // immediate damage, then it sleeps deep
                            sleep(e, 100);
                        }
                    });
                    stare.run();
                    for (int i = 1; i <= 6; i++) { FormScheduler.schedule(i * 10, () -> { if (m_6084_()) stare.run(); }); }
                    sound(this, g, SoundEvents.f_11897_, 1.2f, .5f);
                }
                case 2 -> {                                                       // tentacle swarm (telegraphed)
                    triggerAnim("action", "cast");
                    // Tentacles and damage land on the target's cast-time position after a
                    // telegraph of 16. Hit entities are slowed at amplifier 6 and popped upward.
                    Vec3 c = t.m_20182_();
                    BossSkills.telegraph(this, c, 3.2, 16, () -> {
                        tentacles(c, 3.0, 5, 3.2);
                        BossSkills.burst(this, c, 3.2, dmg(1.5), null, e -> { slow(e, 6, 40); knock(this, e, .1, .7); });
                        sound(this, c, SoundEvents.f_12384_, 1.3f, .5f);
                    });
                }
                case 3 -> {                                                       // summon an enslaved demon to fight
                    triggerAnim("action", "cast");
                    BossSkills.summon(this, () -> (Mob) ModEntities.DEMON.get().m_20615_(m_9236_()), 2, 3.0, t);
                    SlashFx.eyes(lv, m_20182_().m_82520_(0, 2.2, 0), 1.6, 5, 0.4, 30);
                }
                default -> {                                                       // tentacle field around self
                    triggerAnim("action", "special");
                    // The field centres on the boss's position when the telegraph resolves, with
                    // radius 6 and nine tentacles 4 tall.
                    BossSkills.telegraph(this, m_20182_(), 6.0, 20, () -> {
                        tentacles(m_20182_(), 6.0, 9, 4.0);
                        BossSkills.burst(this, m_20182_(), 6.0, dmg(1.3), P, e -> knock(this, e, 1.0, 0.5));
                        sound(this, m_20182_(), SoundEvents.f_215771_, .7f, .6f);
                    });
                }
            }
        }
    }

    /**
     * Shared base for the linked pair. A lethal hit downs one member for REVIVE_TICKS while the
     * partner is still standing, and both die once the second one takes a lethal hit while the
     * first is down.
     */
    public abstract static class UpperSix extends BossEntity {
        /**
         * Ticks a downed member waits before reviving. secondTick subtracts 20 per call, so 200
         * takes ten calls.
         */
        public static final int REVIVE_TICKS = 200;
        @Nullable
        private UUID partner;
        /**
         * Countdown to revival, counted in ticks; only meaningful while downed.
         */
        private int downTimer;

        protected UpperSix(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        /**
         * Links both ways in one call, so calling it on either member is enough.
         */
        public void link(UpperSix other) {
            partner = other.m_20148_();
            other.partner = m_20148_();
        }

        @Nullable
        public UpperSix partner() {
            // The partner is resolved from its UUID on each call. The result is null on a client,
            // before linking, when the entity is not loaded, or when that UUID resolves to
            // something other than an UpperSix.
            if (partner == null || !(m_9236_() instanceof ServerLevel sl)) return null;
            return sl.m_8791_(partner) instanceof UpperSix u ? u : null;
        }

        public int downTimer() {
            return downTimer;
        }

        @Override
        protected boolean onLethal(DamageSource source) {
            // Three cases. If the partner is alive and standing, this one stays at 1 health, goes
            // down, starts the revive timer, stops moving, announces it and returns true. If the
            // partner is alive but downed, the partner is un-downed and killed so both fall, and
            // false is returned. With no live partner, the result is false.
            UpperSix p = partner();
            if (p != null && p.m_6084_() && !p.isDowned()) {
                m_21153_(1f);
                setDowned(true);
                downTimer = REVIVE_TICKS;
                m_21573_().m_26573_();
                if (m_9236_() instanceof ServerLevel sl)
                    announce(sl, Component.m_237110_("message.quavovia.upper6_down", m_5446_()).m_130940_(ChatFormatting.RED));
                return true;
            }
            if (p != null && p.m_6084_() && p.isDowned()) {               // both down → both actually die
                // Clearing the downed flag first lets the kill run as an ordinary death.
                p.setDowned(false);                                        // let the partner's normal death run
                p.m_6074_();
            }
            return false;
        }

        @Override
        public void secondTick() {
            // The timer only runs while downed; reaching zero or below revives.
            if (isDowned()) {
                downTimer -= 20;
                if (downTimer <= 0) revive();
            }
        }

        public void revive() {
            setDowned(false);
            // Comes back at half of max health.
            m_21153_(m_21233_() * 0.5f);
            if (m_9236_() instanceof ServerLevel sl)
                announce(sl, Component.m_237110_("message.quavovia.upper6_revive", m_5446_()).m_130940_(ChatFormatting.DARK_RED));
        }

        @Override
        protected boolean countsForChamber() {                            // only count as defeated once the partner is permanently gone
            // Defeat only counts once the partner cannot be resolved, is not alive, or is dying.
            UpperSix p = partner();
            return p == null || !p.m_6084_() || p.m_21224_();
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // The link is saved under Partner; the key is written only when set and read only when
            // present.
            if (partner != null) tag.m_128362_("Partner", partner);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128403_("Partner")) partner = tag.m_128342_("Partner");
        }

        /** Spawns and links a Daki/Gyutaro pair together. */
        public static List<BossEntity> spawnPair(ServerLevel level, Vec3 at) {
            // Daki is placed 1.5 blocks toward −X and Gyutaro 1.5 toward +X, both at yaw and pitch
            // 0. They are linked before being added, so neither enters the level unpaired. Returns
            // an immutable list of the two.
            Daki d = ModEntities.DAKI.get().m_20615_(level);
            Gyutaro g = ModEntities.GYUTARO.get().m_20615_(level);
            d.m_7678_(at.f_82479_ - 1.5, at.f_82480_, at.f_82481_, 0, 0);
            g.m_7678_(at.f_82479_ + 1.5, at.f_82480_, at.f_82481_, 0, 0);
            d.link(g);
            level.m_7967_(d);
            level.m_7967_(g);
            return List.of(d, g);
        }

    }

    public static class Daki extends UpperSix {
        static final DustParticleOptions P = BossSkills.dust(0xE25A8A, 1.4f);

        public Daki(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.DAKI;
        }

        @Override
        protected double preferredRange() {
            return 6;
        }

        @Override
        public int attackCount() {
            return 3;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Three attacks, never the same one twice in a row.
            return choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "attack");
                    BossSkills.line(this, chest(), dir, 14, 1, dmg(1.2), P, null);
                }                                                                                  // straight line
                case 1 -> {
                    triggerAnim("action", "special");
                    // Five lines at −40, −20, 0, 20 and 40 degrees.
                    for (int k = -2; k <= 2; k++)
                        BossSkills.line(this, chest(), rotY(dir, k * 20), 12, 0.7, dmg(0.8), P, null);
                }                          // fan of lines
                default -> {
                    triggerAnim("action", "cast");
                    Vec3 c = t.m_20182_();
                    // The target spot is fixed at cast time. After a telegraph of 20, four bursts
                    // of radius 3 slow anything inside.
                    BossSkills.telegraph(this, c, 3, 20, () -> BossSkills.repeat(this, 4, 6,
                            () -> BossSkills.burst(this, c, 3, dmg(.5), P, e -> slow(e, 3, 30))));
                } // telegraphed repeated bursts
            }
        }
    }

    public static class Gyutaro extends UpperSix {
        static final DustParticleOptions P = BossSkills.dust(0xB01020, 1.5f);

        public Gyutaro(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.GYUTARO;
        }

        @Override
        public int attackCount() {
            return 3;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Under 5 blocks it always uses the bursts around itself (1). Further away, choose
            // picks among all three without repeats, so 1 can still come up.
            return d < 5 ? 1 : choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "attack");
                    // Three lines at −18, 0 and 18 degrees; each hit gets an 80-tick effect at
                    // amplifier 1.
                    for (int k = -1; k <= 1; k++)
                        BossSkills.line(this, chest(), rotY(dir, k * 18), 14, 0.8, dmg(1.0), P,
                                e -> e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1)));
                }
                case 1 -> {
                    triggerAnim("action", "special");
                    // Three bursts of radius 6, each centred on wherever the boss is when it
                    // fires, each hit getting a 60-tick effect at amplifier 1.
                    BossSkills.repeat(this, 3, 6, () -> BossSkills.burst(this, m_20182_(), 6, dmg(.7), P,
                            e -> e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 1))));
                }
                default -> {
                    triggerAnim("action", "attack");
                    BossSkills.dash(this, dir, 8, 1.2, dmg(1.5), P, null);
                }
            }
        }
    }

    public static class Gyokko extends BossEntity {
        static final DustParticleOptions P = BossSkills.dust(0x2E5FB8, 1.3f);

        public Gyokko(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.GYOKKO;
        }

        @Override
        protected double preferredRange() {
            return 7;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // The same half-health test as low(), written out. One in three below half gives the
            // self burst (3). Otherwise, within 3 blocks it always blinks away and summons (2),
            // and beyond that choose picks among 0..2.
            if (m_21223_() < m_21233_() * 0.5f && f_19796_.m_188503_(3) == 0) return 3;
            if (d < 3) return 2;
            return choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "cast");
                    // Each of the three lines re-aims at t, the target passed in at cast, not at
                    // the current target.
                    BossSkills.repeat(this, 3, 5, () ->
                            BossSkills.line(this, chest(), dirTo(this, t), 14, 0.6, dmg(.6), P, null));
                }
                case 1 -> {
                    triggerAnim("action", "cast");
                    Vec3 c = t.m_20182_();
                    // The trap is fixed at the target's cast-time spot. After the telegraph it
                    // pulses six times, and each hit is slowed at amplifier 6 for 15 and given a
                    // second 30-tick effect at amplifier 2.
                    BossSkills.telegraph(this, c, 1.8, 15, () -> BossSkills.repeat(this, 6, 10, () -> {
                        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_123774_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 20, .6, .8, .6, .05);
                        BossSkills.burst(this, c, 1.8, dmg(.3), ParticleTypes.f_123769_, e -> {
                            slow(e, 6, 15);
                            e.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 30, 2));
                        });
                    }));
                }   // lingering trap at the target's spot
                case 2 -> {
                    triggerAnim("action", "special");
                    for (int tries = 0; tries < 8; tries++) {                                      // blink + summon help
                        // Up to eight random-teleport attempts, each at a random angle and 6 to 10
                        // blocks from the target at the target's height. The loop stops at the
                        // first success; if all eight fail the boss stays put but still summons.
                        double a = f_19796_.m_188500_() * Math.PI * 2, r = 6 + f_19796_.m_188500_() * 4;
                        if (m_20984_(t.m_20185_() + Math.cos(a) * r, t.m_20186_(), t.m_20189_() + Math.sin(a) * r, true))
                            break;
                    }
                    // The sound plays at the boss's block position after any teleport.
                    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11983_, SoundSource.HOSTILE, 1.2f, .7f);
                    BossSkills.summon(this, () -> (Mob) EntityType.f_20523_.m_20615_(m_9236_()), 2, 2, t);
                }
                default -> {
                    triggerAnim("action", "special");
                    BossSkills.telegraph(this, m_20182_(), 5, 15, () ->
                            BossSkills.burst(this, m_20182_(), 5, dmg(1.5), P, e -> knock(this, e, 1.2, 0.5)));
                }
            }
        }
    }

    public static class Hantengu extends BossEntity {
        /** UUIDs of the clones split off so far. */
        private final List<UUID> clones = new ArrayList<>();
        /**
         * 0 before the first split, 1 after clones 0 and 1, 2 after clones 2 and 3. It is saved,
         * so a reloaded boss does not repeat a split it already made.
         */
        private int splitStage;

        public Hantengu(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.HANTENGU;
        }

        @Override
        protected double preferredRange() {
            return 10;
        }

        @Override
        public int attackCount() {
            return 2;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            return d < 6 ? 1 : 0; // teleports away when the target is close, otherwise casts
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            // The non-cast attack only repositions: up to eight random teleports 10 to 14 blocks
            // from the target, with no animation or damage. Both exits return.
            if (id != 0) {
                for (int tries = 0; tries < 8; tries++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2, r = 10 + f_19796_.m_188500_() * 4;
                    if (m_20984_(t.m_20185_() + Math.cos(a) * r, t.m_20186_(), t.m_20189_() + Math.sin(a) * r, true))
                        return;
                }
                return;
            }
            triggerAnim("action", "cast");
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11922_, SoundSource.HOSTILE, 1f, 1.6f);
            // A cone 10 long and 40 degrees wide; each hit entity is slowed and given a second
            // effect for 80.
            BossSkills.cone(this, dirTo(this, t), 10, 40, dmg(.6), ParticleTypes.f_235902_,
                    e -> {
                        slow(e, 2, 50);
                        e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0));
                    });
        }

        public int splitStage() {
            return splitStage;
        }

        public List<HantenguClone> clones() {
            // Builds a new list of the UUIDs that resolve to live HantenguClone entities, and
            // returns an empty list on a client. UUIDs of clones that are gone stay in the backing
            // list but are filtered out here.
            List<HantenguClone> out = new ArrayList<>();
            if (!(m_9236_() instanceof ServerLevel sl)) return out;
            for (UUID u : clones) {
                if (sl.m_8791_(u) instanceof HantenguClone c && c.m_6084_()) out.add(c);
            }
            return out;
        }

        /** Spawns one clone per given variant near Hantengu. */
        public void split(int... variants) {
            if (!(m_9236_() instanceof ServerLevel sl)) return;
            for (int v : variants) {
                HantenguClone c = ModEntities.HANTENGU_CLONE.get().m_20615_(sl);
                // A null from create skips that variant without stopping the others.
                if (c == null) continue;
                c.setVariant(v);
                // setMain ties the clone to this boss so the clone's secondTick can keep checking
                // that he is alive.
                c.setMain(m_20148_());
                double a = f_19796_.m_188500_() * Math.PI * 2;
                // Each clone appears 2.5 blocks away at a random angle and takes on the boss's
                // current target, if there is one.
                c.m_7678_(m_20185_() + Math.cos(a) * 2.5, m_20186_(), m_20189_() + Math.sin(a) * 2.5, 0, 0);
                if (m_5448_() != null) c.m_6710_(m_5448_());
                sl.m_7967_(c);
                clones.add(c.m_20148_());
                sl.m_8767_(ParticleTypes.f_123813_, c.m_20185_(), c.m_20186_() + 1, c.m_20189_(), 2, 0.3, 0.5, 0.3, 0);
            }
            // The announcement goes out once per split call, even if every create failed.
            announce(sl, Component.m_237115_("message.quavovia.hantengu_split").m_130940_(ChatFormatting.RED));
        }

        @Override
        public void secondTick() {
            // Stages advance one at a time and never go back. The first split waits for a target
            // and the second for health below half. The else-if means a boss already under half
            // when it first gets a target makes its second split on a later call.
            if (splitStage == 0 && m_5448_() != null) {
                split(0, 1); // first two
                splitStage = 1;
            } else if (splitStage == 1 && m_21223_() < m_21233_() * 0.5f) {
                split(2, 3); // last two at half HP
                splitStage = 2;
            }
        }

        @Override
        protected void onDefeated() { // his clones vanish with him
            // Clones are told to vanish before the base defeat handling runs.
            for (HantenguClone c : clones()) c.vanish();
            super.onDefeated();
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128405_("SplitStage", splitStage);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            splitStage = tag.m_128451_("SplitStage");
        }
    }

    public static class HantenguClone extends BossEntity { // 0 Karaku / 1 Sekido / 2 Aizetsu / 3 Urogi
        /**
         * Model suffixes, indexed by variant.
         */
        public static final String[] NAMES = {"karaku", "sekido", "aizetsu", "urogi"};
        /**
         * UUID of the Hantengu this clone belongs to; while it is null the clone vanishes on its
         * next secondTick.
         */
        @Nullable
        private UUID main;
        private int downTimer;

        public HantenguClone(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.HANTENGU_CLONE;
        }

        public void setMain(UUID id) {
            main = id;
        }

        @Override
        public String modelName() { // one model per variant
            // Variant is clamped to 0..3 before indexing, so a stray 7 picks urogi and −1 picks
            // karaku.
            return "hantengu_" + NAMES[Math.max(0, Math.min(3, variant()))];
        }

        @Override
        public int attackCount() {
            return 2;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            return d > 7 && variant() == 2 ? 1 : 0; // only Aizetsu dashes in from range
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            Vec3 dir = dirTo(this, t);
            // id 1 is only the long-range dash. Every other call branches on variant, so variants
            // 0, 1 and 3 always use their own move.
            if (id == 1) {
                triggerAnim("action", "attack");
                BossSkills.dash(this, dir, 7, 1, dmg(1.0), ParticleTypes.f_123797_, null);
                return;
            }
            switch (variant()) {
                case 0 -> { // Karaku: knockback cone
                    triggerAnim("action", "attack");
                    // Knockback strength 2, the strongest horizontal push in this file.
                    BossSkills.cone(this, dir, 10, 50, dmg(.6), ParticleTypes.f_123796_, e -> knock(this, e, 2, 0.6));
                }
                case 1 -> { // Sekido: lightning strike
                    triggerAnim("action", "cast");
                    Vec3 c = t.m_20182_();
                    // The lightning is spawned visual-only at the cast-time spot, and the damage
                    // comes from the radius-3 burst instead. A null bolt from create only skips
                    // the visual.
                    BossSkills.telegraph(this, c, 3, 15, () -> {
                        LightningBolt bolt = EntityType.f_20465_.m_20615_(m_9236_());
                        if (bolt != null) {
                            bolt.m_20219_(c);
                            bolt.m_20874_(true);
                            m_9236_().m_7967_(bolt);
                        }
                        BossSkills.burst(this, c, 3, dmg(1.4), ParticleTypes.f_175830_, null);
                    });
                }
                case 2 -> { // Aizetsu: repeated line strikes
                    triggerAnim("action", "attack");
                    // Each of the three lines re-aims at the cast-time target t.
                    BossSkills.repeat(this, 3, 4, () -> BossSkills.line(this, chest(), dirTo(this, t), 10, 0.8, dmg(.7), ParticleTypes.f_123797_, null));
                }
                default -> { // Urogi: slowing cone
                    triggerAnim("action", "cast");
                    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, .8f, 1.3f);
                    BossSkills.cone(this, dir, 12, 30, dmg(1.0), ParticleTypes.f_235902_, e -> slow(e, 2, 40));
                }
            }
        }

        @Override
        protected boolean onLethal(DamageSource source) {
            // Every lethal hit downs the clone at 1 health with a timer of 60, which is three
            // secondTick calls, and returns true whatever Hantengu's state.
            m_21153_(1f); // clones stay downed until revived
            setDowned(true);
            downTimer = 60;
            return true;
        }

        @Override
        public void secondTick() {                                     // Hantengu revives fallen clones while he lives
            // If the main boss is unset, cannot be found, is not a Hantengu or is dead, the clone
            // removes itself.
            if (main == null || !(m_9236_() instanceof ServerLevel sl) || !(sl.m_8791_(main) instanceof Hantengu h) || !h.m_6084_()) {
                vanish();
                return;
            }
            // The timer is only decremented while downed because && short-circuits. Revival
            // restores 60% of max health.
            if (isDowned() && (downTimer -= 20) <= 0) {
                setDowned(false);
                m_21153_(m_21233_() * 0.6f);
            }
        }

        public void vanish() {
            if (m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 1, m_20189_(), 20, 0.4, 0.8, 0.4, 0.02);
            // Removes the entity with discard rather than killing it.
            m_146870_();
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // Variant and main UUID are saved. Reading a tag without Main leaves main null, so the
            // clone vanishes on its next secondTick.
            tag.m_128405_("Variant", variant());
            if (main != null) tag.m_128362_("Main", main);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            setVariant(tag.m_128451_("Variant"));
            if (tag.m_128403_("Main")) main = tag.m_128342_("Main");
        }
    }

    /**
     * Upper Moon Three. When landed at the train, he flees once he stands in daylight under open sky.
     */
    public static class Akaza extends BossEntity {
        static final DustParticleOptions P = BossSkills.dust(0x5AC8E8, 1.5f);
        /**
         * Static, so shared across all levels. Each successful landAtTrain overwrites it, and
         * nothing in this class clears it when that Akaza leaves.
         */
        @Nullable
        public static Akaza lastTrainAkaza; // the most recent Akaza landed at the train
        /**
         * Saved as AtTrain, so the daylight exit still applies after a reload.
         */
        private boolean atTrain; // landed at the train by landAtTrain

        public Akaza(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        public boolean atTrain() {
            return atTrain;
        }

        /**
         * Lands Akaza on the train unless Upper Three is already slain, targeting the nearest
         * non-creative player within 64 blocks.
         */
        @Nullable
        public static Akaza landAtTrain(ServerLevel lv, Frame f) {
            var prog = CastleProgress.get(lv.m_7654_());
            // Declines to land when castle progress already records Upper Three as slain.
            if (prog.upperMoonSlain(InfinityCastle.Chamber.UPPER_3.ordinal())) return null;
            BlockPos spot = MugenTrain.akazaSpot(f);
            // Scans the column at the frame's Akaza spot from oy+8 down to oy−1. It takes the
            // highest y where the block below has a non-empty collision shape and the feet and
            // head blocks have empty ones. Integer.MIN_VALUE marks no match, which switches to
            // frame offset (52, 0, 0) at height oy.
            int y = Integer.MIN_VALUE;
            for (int yy = f.oy() + 8; yy >= f.oy() - 1; yy--) {
                BlockPos at = new BlockPos(spot.m_123341_(), yy, spot.m_123343_());
                if (!lv.m_8055_(at.m_7495_()).m_60812_(lv, at.m_7495_()).m_83281_()
                        && lv.m_8055_(at).m_60812_(lv, at).m_83281_()
                        && lv.m_8055_(at.m_7494_()).m_60812_(lv, at.m_7494_()).m_83281_()) {
                    y = yy;
                    break;
                }
            }
            if (y == Integer.MIN_VALUE) { // fall back to a fixed spot if the deck scan found nothing
                spot = f.pos(52, 0, 0);
                y = f.oy();
            }
            Akaza a = ModEntities.AKAZA.get().m_20615_(lv);
            if (a == null) return null;
            // The flag and the static reference are set before spawning; a null create returns
            // null with neither one touched.
            a.atTrain = true;
            lastTrainAkaza = a;
            // Centred on the block, with a random yaw from the level's random source.
            a.m_7678_(spot.m_123341_() + 0.5, y, spot.m_123343_() + 0.5,
                    lv.f_46441_.m_188501_() * 360f, 0);
            lv.m_7967_(a);
            SlashFx.shock(lv, a.m_20182_().m_82520_(0, 0.5, 0), 3.0, 20, 0xFF7FE0FF, 12);
            lv.m_8767_(ParticleTypes.f_123813_,
                    a.m_20185_(), a.m_20186_() + 0.5, a.m_20189_(), 6, 1.5, 0.3, 1.5, 0);
            lv.m_5594_(null, a.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.HOSTILE, 2f, 0.7f);
            Player near = lv.m_45930_(a, 64.0);
            // If the nearest player within 64 blocks is in creative, no target is set.
            if (near != null && !near.m_7500_()) a.m_6710_(near);
            a.announce(lv, Component.m_237115_("message.quavovia.akaza_lands")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            return a;
        }

        @Override
        public void secondTick() {
            // at the train he flees once in daylight under open sky
            if (atTrain && m_9236_() instanceof ServerLevel lv
                    && (lv.m_46461_() && lv.m_45527_(m_20183_()))) {
                // Akaza leaves only when he landed at the train, it is day, and the sky is visible
                // from his block position. He then announces it, gives off smoke and is discarded
                // rather than killed.
                announce(lv, Component.m_237115_("message.quavovia.akaza_flees")
                        .m_130940_(ChatFormatting.GRAY));
                lv.m_8767_(ParticleTypes.f_123755_,
                        m_20185_(), m_20186_() + 1, m_20189_(), 30, 0.4, 0.8, 0.4, 0.02);
                m_146870_();
            }
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("AtTrain", atTrain);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            atTrain = tag.m_128471_("AtTrain");
        }

        @Override
        public BossKind kind() {
            return BossKind.AKAZA;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Under 35% health, a one-in-three roll gives the final burst (3). Beyond 8 blocks it
            // is a coin flip between the kick wave (0) and the dash (2). Otherwise choose picks
            // among 0..2.
            if (m_21223_() < m_21233_() * 0.35f && f_19796_.m_188503_(3) == 0) return 3;
            if (d > 8) return f_19796_.m_188499_() ? 0 : 2;
            return choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "attack");
                    BossSkills.line(this, chest(), dir, 16, 1, dmg(1.3), P, e -> knock(this, e, 1, 0.3));
                }                     // straight kick wave
                case 1 -> {
                    triggerAnim("action", "special");
                    BossSkills.repeat(this, 2, 6, () -> {
                        // Two rounds of eight lines every 45 degrees from +X, each turned a
                        // further 0 to 19 degrees at random, so the star ignores the target's
                        // direction.
                        for (int k = 0; k < 8; k++)
                            BossSkills.line(this, chest(), rotY(new Vec3(1, 0, 0), k * 45 + f_19796_.m_188503_(20)), 8, 0.7, dmg(.8), P, null);
                    });
                }
                case 2 -> {
                    triggerAnim("action", "attack");
                    BossSkills.dash(this, dir, 10, 1.5, dmg(2.0), P, e -> knock(this, e, 0.8, 0.4));
                }                 // dash strike
                default -> {
                    triggerAnim("action", "cast");                                                    // telegraphed final burst
                    // The warning is announced at cast. The radius-7 burst follows a telegraph of
                    // 25 and centres where the boss then stands.
                    announce((ServerLevel) m_9236_(), Component.m_237115_("message.quavovia.akaza_final").m_130940_(ChatFormatting.AQUA));
                    BossSkills.telegraph(this, m_20182_(), 7, 25, () ->
                            BossSkills.burst(this, m_20182_(), 7, dmg(2.5), P, e -> knock(this, e, 1.4, 0.6)));
                }
            }
        }
    }

    public static class Doma extends BossEntity {
        static final DustParticleOptions P = BossSkills.dust(0x9FE3FF, 1.4f);

        public Doma(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.DOMA;
        }

        @Override
        protected double preferredRange() {
            return 6;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        public int dolls() {
            // Counts DomaDoll entities inside the boss's bounding box grown by 30 in every
            // direction, regardless of which boss summoned them.
            return m_9236_().m_45976_(DomaDoll.class, m_20191_().m_82400_(30)).size();
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Below 60% health, with fewer than two dolls nearby, one in three summons (3);
            // otherwise choose picks among 0..2.
            if (m_21223_() < m_21233_() * 0.6f && dolls() < 2 && f_19796_.m_188503_(3) == 0) return 3;
            return choose(this, 3, lastAttack);
        }

        static void freeze(LivingEntity e) {
            slow(e, 2, 50);
            // Slows the entity and raises its frozen ticks to at least the freezing threshold plus
            // 60, never lowering a higher value. With a threshold of 140, an entity at 0 goes to
            // 200, while one already at 250 stays there.
            e.m_146917_(Math.max(e.m_146888_(), e.m_146891_() + 60));
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            switch (id) {
                case 0 -> {
                    triggerAnim("action", "cast");
                    Vec3 c = t.m_20182_();
                    // Four pulses at the cast-time spot, each freezing what it hits within radius
                    // 4.
                    BossSkills.repeat(this, 4, 10, () -> {
                        ((ServerLevel) m_9236_()).m_8767_(ParticleTypes.f_175821_, c.f_82479_, c.f_82480_ + 1, c.f_82481_, 30, 2, 0.8, 2, .02);
                        BossSkills.burst(this, c, 4, dmg(.4), P, Doma::freeze);
                    });
                }
                case 1 -> {
                    triggerAnim("action", "attack");
                    Vec3 dir = dirTo(this, t);
                    // Three lines at −25, 0 and 25 degrees, starting half a block above the feet.
                    for (int k = -1; k <= 1; k++)
                        BossSkills.line(this, m_20182_().m_82520_(0, .5, 0), rotY(dir, k * 25), 14, 0.8, dmg(1.1), P, Doma::freeze);
                }
                case 2 -> {
                    triggerAnim("action", "cast");
                    Vec3 c = t.m_20182_();
                    BossSkills.telegraph(this, c, 3.5, 20, () ->
                            BossSkills.burst(this, c, 3.5, dmg(1.8), ParticleTypes.f_175821_, Doma::freeze));
                }
                default -> {
                    triggerAnim("action", "special");
                    BossSkills.summon(this, () -> (Mob) ModEntities.DOMA_DOLL.get().m_20615_(m_9236_()), 2, 3, t);
                }
            }
        }
    }

    public static class DomaDoll extends BossEntity {
        public DomaDoll(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.DOMA_DOLL;
        }

        @Override
        public int attackCount() {
            return 1;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            return 0;
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            // The doll's only attack: three radius-4 freezing bursts, each around wherever the
            // doll stands when it fires.
            triggerAnim("action", "cast");
            BossSkills.repeat(this, 3, 10, () ->
                    BossSkills.burst(this, m_20182_(), 4, dmg(.5), ParticleTypes.f_175821_, Doma::freeze));
        }
    }

    public static class Kokushibo extends BossEntity {
        static final DustParticleOptions P = BossSkills.dust(0x8E5CC4, 1.6f), MOON = BossSkills.dust(0xE8C040, 1f);
        /**
         * Set once below half health and never cleared here. It scales several attack reaches by
         * 1.5 and widens the beam to three lines.
         */
        private boolean phase2;

        public Kokushibo(EntityType<? extends Monster> t, Level l) {
            super(t, l);
        }

        @Override
        public BossKind kind() {
            return BossKind.KOKUSHIBO;
        }

        @Override
        public int attackCount() {
            return 4;
        }

        public boolean phase2() {
            return phase2;
        }

        @Override
        protected int chooseAttack(LivingEntity t, double d) {
            // Beyond 9 blocks, a coin flip between the beam (1) and the dash (3); closer in,
            // choose picks among all four without repeats.
            if (d > 9) return f_19796_.m_188499_() ? 1 : 3;
            return choose(this, 4, lastAttack);
        }

        @Override
        public void secondTick() {                                                            // half HP: awakened form
            // One-way switch below half health: sets phase2, changes to variant 1 and announces
            // it.
            if (!phase2 && m_21223_() < m_21233_() * 0.5f) {
                phase2 = true;
                setVariant(1);
                announce((ServerLevel) m_9236_(), Component.m_237115_("message.quavovia.kokushibo_phase2").m_130940_(ChatFormatting.DARK_PURPLE));
            }
        }

        @Override
        public void performAttack(int id, LivingEntity t) {
            // s scales reach: the cone goes from 8 to 12, the beam length from 16 to 24, and the
            // sweep radius from 6 to 9. The dash is not scaled.
            double s = phase2 ? 1.5 : 1;
            Vec3 dir = dirTo(this, t);
            switch (id) {
                case 0 -> {                                                                   // blade flurry
                    triggerAnim("action", "attack");
                    BossSkills.repeat(this, 3, 4, () -> {
                        // Each of the three cones re-aims at the cast-time target t.
                        BossSkills.cone(this, dirTo(this, t), 8 * s, 60, dmg(.7), P, null);
                        BossSkills.ring((ServerLevel) m_9236_(), m_20182_().m_82520_(0, 1, 0), 2.5, MOON);
                    });
                }
                case 1 -> {
                    triggerAnim("action", "attack");
                    // Line offsets are (k − lines/2)·15 with integer division, giving one line at
                    // 0 or three at −15, 0 and 15.
                    int lines = phase2 ? 3 : 1;
                    for (int k = 0; k < lines; k++)
                        BossSkills.line(this, chest(), rotY(dir, (k - lines / 2) * 15), 16 * s, 1.5, dmg(1.5), P, null);
                }
                case 2 -> {                                                                   // moon sweep around self
                    triggerAnim("action", "special");
                    BossSkills.burst(this, m_20182_(), 6 * s, dmg(1.2), P, e -> knock(this, e, 0.8, 0.3));
                    BossSkills.ring((ServerLevel) m_9236_(), m_20182_().m_82520_(0, 1.2, 0), 6 * s, MOON);
                }
                default -> {
                    triggerAnim("action", "attack");                                                              // charging dash
                    BossSkills.dash(this, dir, 9, 1.5, dmg(1.6), P, null);
                }
            }
        }
    }

    /**
     * Private, so the holder is never instantiated.
     */
    private Bosses() {
    }
}
