/*
 * Resolves a demon player's blood-art casts on the server. use and tryUse gate a cast on the
 * SlayerData capability (demon status, unlocked form index, per-form ready time, blood cost). They
 * then record the form cooldown and a six-unit global lockout before perform runs the skill.
 * perform first offers the skill to the art's own class; when that returns false it falls back to
 * generic BUFF, DASH, LINE, CONE, BURST or AREA shapes, whose target queries filter through
 * isValidTarget and pass each entity to hit. cycle and use sync the player's data after changing
 * it, while the visual helpers only spawn particles, arcs and sound.
 */
package com.quavovia.demon;

import com.quavovia.boss.BossArts;
import com.quavovia.boss.BossEntity;
import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.ModTags;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.DemonOutfit;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Casts a demon's selected blood-art skill: checks unlock, cooldown
 * and blood cost, then hands the skill to the art's own
 * implementation or to the generic shapes below.
 */
public final class DemonArtExecutor {

    /**
     * Outcome of tryUse; use shows a message for NO_BLOOD, LOCKED and COOLDOWN and none for OK or
     * NOT_DEMON.
     */
    public enum Result { OK, NOT_DEMON, LOCKED, COOLDOWN, NO_BLOOD }

    /**
     * Advances the demon's selected form, cycling through the
     * unlocked forms only, and shows the new form's title.
     */
    public static void cycle(ServerPlayer player) {
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        if (d == null || !d.isDemon() || d.bloodArt() == null) return;
        // The modulus is at least 1, so a demon with zero unlocked forms stays on form 0 instead
        // of dividing by zero; e.g. selected 2 with 3 unlocked wraps to 0.
        int count = Math.max(1, DemonLogic.unlockedCount(d));
        d.setSelectedForm((d.selectedForm() + 1) % count);
        // The form is read back after setting, so the title names the new selection; when skill
        // returns null no title is shown, but the sync below still runs.
        DemonSkill s = d.bloodArt().skill(d.selectedForm());
        if (s != null) {
            player.m_5661_(title(d.bloodArt(), s)
                .m_130940_(ChatFormatting.RED), true);
        }
        ModNetwork.sync(player);
    }

    /**
     * Player-facing entry point: delegates all checks and the cast to tryUse, turns a refusal into
     * a status message, and then syncs the capability.
     */
    public static Result use(ServerPlayer player) {
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        Result r = tryUse(player, d);
        switch (r) {
            case NO_BLOOD -> player.m_5661_(Component
                .m_237115_("message.quavovia.no_blood")
                .m_130940_(ChatFormatting.RED), true);
            case LOCKED -> player.m_5661_(Component
                .m_237115_("message.quavovia.locked")
                .m_130940_(ChatFormatting.GRAY), true);
            case COOLDOWN -> player.m_5661_(Component
                .m_237115_("message.quavovia.cooldown")
                .m_130940_(ChatFormatting.GRAY), true);
            default -> { }
        }
        // Sync is skipped for NOT_DEMON, since tryUse returns before touching the data in that
        // case.
        if (d != null && r != Result.NOT_DEMON) ModNetwork.sync(player);
        return r;
    }

    /** Skill number label plus the skill's own name. */
    public static MutableComponent title(
            BloodArt art, DemonSkill s) {
        return Component.m_237110_("hud.quavovia.art_skill",
                s.number())
            .m_130946_(" · ")
            .m_7220_(Component.m_237115_(art.skillKey(s)));
    }

    /**
     * Checks run in a fixed order: demon status, unlock, form cooldown, skill presence, then
     * blood. No blood is taken for a locked or cooling form, and cooldowns are only set once the
     * cost has succeeded.
     */
    public static Result tryUse(
            ServerPlayer p, SlayerData d) {
        if (d == null || !d.isDemon() || d.bloodArt() == null) {
            return Result.NOT_DEMON;
        }
        BloodArt art = d.bloodArt();
        // Clamps a selection past the end of the skill list to its last index; e.g. selected 7
        // with 5 skills uses index 4.
        int idx = Math.min(d.selectedForm(), art.skills().size() - 1);
        // Forms at or beyond the unlocked count are refused; an unlockedCount of 2 allows indices
        // 0 and 1 only.
        if (idx >= DemonLogic.unlockedCount(d)) return Result.LOCKED;
        // now is read from the player's level and compared with absolute ready times, so every
        // cooldown is stored as now plus a duration.
        long now = p.m_9236_().m_46467_();
        if (now < d.readyAt(idx)) return Result.COOLDOWN;
        DemonSkill s = art.skill(idx);
        if (s == null) return Result.LOCKED;
        if (!d.consumeBreath(s.cost())) return Result.NO_BLOOD;
        // Per-form cooldown: e.g. at now 1000 with cooldown 100, this form is refused until now
        // reaches 1100, while other forms only wait out the 6-unit lockout.
        d.setFormCooldown(idx, now + s.cooldown());
        // short global lockout between casts
        d.setCooldownUntil(now + 6);
        // Damage is baseDamage times the skill multiplier times the outfit multiplier; e.g. base
        // 8, mult 1.5 and outfit 1.2 give 14.4.
        perform(p, art, s, (float) (DemonLogic.baseDamage(d)
            * s.mult()) * DemonOutfit.artMultiplier(p, art));
        return Result.OK;
    }

    /** Runs a skill through the shared resolver without any cost or cooldown checks. */
    public static void performAs(
            ServerPlayer p, BloodArt art, DemonSkill s, float damage) {
        // The caller supplies the damage itself; no blood is spent, no cooldown is set and no sync
        // happens here.
        perform(p, art, s, damage);
    }

    private static void perform(
            ServerPlayer p, BloodArt art, DemonSkill s, float damage) {
        // arts with their own implementation handle the skill
        // themselves; the rest fall through to the generic shapes
        boolean custom = switch (art) {
            case THREAD -> RuiArts.perform(p, s, damage);
            case SHADOW -> HairoArts.perform(p, s, damage);
            case SLEEP -> EnmuArts.perform(p, s, damage);
            case OBI -> DakiArts.perform(p, s, damage);
            case BLOOD_SICKLE -> GyutaroArts.perform(p, s, damage);
            case BLACK_THUNDER -> KaigakuArts.perform(p, s, damage);
            case POT -> GyokkoArts.perform(p, s, damage);
            case EMOTION -> HantenguArts.perform(p, s, damage);
            case DESTRUCTIVE -> AkazaArts.perform(p, s, damage);
            case ICE -> DomaArts.perform(p, s, damage);
            case MOON -> KokushiboArts.perform(p, s, damage);
            case BIWA -> NakimeArts.perform(p, s, damage);
            // Arts without a case here, such as EXPLODING_BLOOD and DRUM, always go through the
            // generic shapes below.
            default -> false;
        };
        // A true return means the art's class fully handled the skill, so neither the generic
        // sound nor any generic shape runs for it.
        if (custom)
            return;
        sound(p, art);
        if (s.kind() == DemonSkill.Kind.BUFF) {
            // 20-second self-buff
            int dur = 400;
            // Three effects of 400 duration each, the first at amplifier 1 and the other two at 0;
            // no damage is dealt.
            p.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_, dur, 1));
            p.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_, dur, 0));
            p.m_7292_(new MobEffectInstance(
                MobEffects.f_19596_, dur, 0));
            // two rings around the body, at the feet and at the chest
            ring(p.m_284548_(), art,
                p.m_20182_().m_82520_(0, 0.2, 0), 2.0);
            ring(p.m_284548_(), art,
                p.m_20182_().m_82520_(0, 1.2, 0), 1.5);
            return;
        }
        // For DASH, a is the travel distance and b the hit radius around the travelled path.
        if (s.kind() == DemonSkill.Kind.DASH) {
            dash(p, art, s.a(), s.b(), damage);
            return;
        }
        // multi-hit skills replay the same geometry on a beat
        Runnable once = () -> strike(p, art, s, damage);
        // The first hit lands at once; hits 1 to n-1 are scheduled at i times the interval,
        // clamped to at least 1. E.g. hits 3 and interval 5 fire at delays 0, 5 and 10.
        once.run();
        for (int i = 1; i < s.hits(); i++) {
            int delay = i * Math.max(1, s.interval());
            FormScheduler.schedule(delay, () -> {
                // Each delayed hit runs only while p passes the same m_6084_ check that
                // isValidTarget applies to targets. It recomputes position and targets, so a
                // moving caster strikes from where it stands then, and it replays the sound that
                // the first hit got from perform.
                if (p.m_6084_()) { once.run(); sound(p, art); }
            });
        }
    }

    private static void strike(
            ServerPlayer p, BloodArt art, DemonSkill s, float damage) {
        // Shape parameters per kind: LINE a is length and b radius; CONE a is range and b
        // half-angle in degrees; BURST a is the radius around the body; AREA a is aim range and b
        // radius at the aimed ground point. Any other kind does nothing.
        switch (s.kind()) {
            case LINE -> {
                Vec3 from = p.m_20182_().m_82520_(0, 1.2, 0);
                // Length follows flatLook, so aiming up or down never tilts the line away from
                // chest height.
                Vec3 to = from.m_82549_(flatLook(p).m_82490_(s.a()));
                line(p.m_284548_(), art, from, to);
                for (LivingEntity e : inLine(p, from, to, s.b())) {
                    hit(p, art, e, damage);
                }
            }
            case CONE -> {
                Vec3 origin = p.m_20182_().m_82520_(0, 1.0, 0);
                Vec3 dir = flatLook(p);
                cone(p.m_284548_(), art, origin, dir, s.a(), s.b());
                for (LivingEntity e : inCone(p, origin, s.a(), s.b())) {
                    hit(p, art, e, damage);
                }
            }
            case BURST -> {
                Vec3 c = p.m_20182_().m_82520_(0, 0.9, 0);
                ring(p.m_284548_(), art, c, s.a());
                for (LivingEntity e : around(p, c, s.a())) {
                    hit(p, art, e, damage);
                }
            }
            case AREA -> {
                Vec3 c = aimPoint(p, s.a());
                ring(p.m_284548_(), art, c.m_82520_(0, 0.3, 0), s.b());
                column(p.m_284548_(), art, c, s.b());
                for (LivingEntity e : around(
                        p, c.m_82520_(0, 0.8, 0), s.b() + 0.5)) {
                    hit(p, art, e, damage);
                }
            }
            default -> { }
        }
    }

    /**
     * Dash skills move the demon forward in quarter-block steps,
     * stepping up by up to one block, until the way is blocked or the
     * distance is covered, then slash along the whole path.
     */
    private static void dash(
            ServerPlayer p, BloodArt art, double distance,
            double width, float damage) {
        Vec3 flat = flatLook(p);
        Vec3 start = p.m_20182_();
        Vec3 end = start;
        // Steps are 0.25 apart up to distance; e.g. distance 6 tries 24 steps, and the loop stops
        // at the first step where no height is free.
        for (double t = 0.25; t <= distance; t += 0.25) {
            Vec3 step = end.m_82549_(flat.m_82490_(0.25));
            // try the step at the current height first, then
            // stepped up; stop if none of them is free
            Vec3 next = null;
            // Heights are tried lowest first, so the dash stays level when it can; the rise is per
            // step, so a path can climb stairs over several steps.
            for (double up : new double[] { 0, 0.5, 1.0 }) {
                Vec3 cand = step.m_82520_(0, up, 0);
                // Freeness is tested by shifting the player's current box by the offset from
                // start, because the player only moves once the loop has ended.
                if (p.m_9236_().m_45756_(p,
                        p.m_20191_().m_82383_(
                            cand.m_82546_(start)))) {
                    next = cand;
                    break;
                }
            }
            if (next == null) break;
            end = next;
        }
        // The player moves once to the final point; if the first step was blocked, end still
        // equals start and the slash below has zero length.
        p.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        p.f_19789_ = 0;
        Vec3 off = new Vec3(0, 1.0, 0);
        line(p.m_284548_(), art, start.m_82549_(off),
            end.m_82549_(off));
        // Targets are taken along the whole travelled path at height 1.0, so entities passed over
        // are struck, not just those at the destination.
        for (LivingEntity e : inLine(p,
                start.m_82549_(off), end.m_82549_(off), width)) {
            hit(p, art, e, damage);
        }
    }

    // ---------- targeting ----------

    /** Living, not you, not demon, not an armor stand. */
    public static boolean isValidTarget(
            ServerPlayer p, LivingEntity e) {
        // Self, entities failing m_6084_, armor stands and anything ModTags.isDemon marks are
        // rejected before any player or boss rule.
        if (e == p || !e.m_6084_()
            || e instanceof ArmorStand) return false;
        if (ModTags.isDemon(e)) return false;
        // boss arts never hit another proxy or the boss itself
        boolean bossProxy = BossArts.isProxy(p);
        if (e instanceof Player other
            && (other.m_5833_() || other.m_7500_()
                // spectators and creative players are never hit;
                // other players only when pvp is on, unless the
                // caster is a boss proxy
                || (!bossProxy && !p.f_8924_.m_129799_()))) {
            return false;
        }
        if (bossProxy && (BossArts.isProxy(e)
                || e == BossArts.ownerOf(p))) return false;
        // Tamable animals are rejected when m_21830_ holds for the caster.
        if (e instanceof TamableAnimal pet
                && pet.m_21830_(p)) return false;
        return true;
    }

    static List<LivingEntity> around(
            ServerPlayer p, Vec3 c, double r) {
        // The box is padded by r + 1 for quick culling; the exact test accepts centers within r
        // plus half of m_20205_, e.g. r 3 with 0.6 accepts centers up to 3.3 away.
        return p.m_9236_().m_6443_(LivingEntity.class,
            new AABB(c, c).m_82400_(r + 1),
            e -> isValidTarget(p, e)
                && center(e).m_82554_(c)
                    <= r + e.m_20205_() / 2);
    }

    /**
     * Distance uses the full 3D offset from origin but the angle uses only its horizontal part, so
     * targets above or below the wedge still count when in range.
     */
    static List<LivingEntity> inCone(
            ServerPlayer p, Vec3 origin, double range,
            double halfAngle) {
        Vec3 flat = flatLook(p);
        return p.m_9236_().m_6443_(LivingEntity.class,
            new AABB(origin, origin).m_82400_(range + 1),
            e -> {
                if (!isValidTarget(p, e)) return false;
                Vec3 to = center(e).m_82546_(origin);
                if (to.m_82553_() > range + e.m_20205_() / 2) {
                    return false;
                }
                Vec3 tf = new Vec3(to.f_82479_, 0, to.f_82481_);
                // Targets whose horizontal offset is under the 0.04 threshold count as inside,
                // since no direction can be taken from them.
                if (tf.m_82556_() < 0.04) return true;
                // The dot product is clamped to [-1, 1] so rounding cannot make acos return NaN;
                // e.g. halfAngle 45 admits targets up to 45 degrees to either side of the flat
                // look.
                double ang = Math.toDegrees(Math.acos(
                    Math.max(-1, Math.min(1,
                        flat.m_82526_(tf.m_82541_())))));
                return ang <= halfAngle;
            });
    }

    static List<LivingEntity> inLine(
            ServerPlayer p, Vec3 from, Vec3 to, double width) {
        Vec3 seg = to.m_82546_(from);
        double len2 = seg.m_82556_();
        return p.m_9236_().m_6443_(LivingEntity.class,
            new AABB(from, to).m_82400_(width + 1),
            e -> {
                if (!isValidTarget(p, e)) return false;
                Vec3 c = center(e);
                // Projecting the center onto the segment and clamping t to [0, 1] makes the region
                // a capsule: radius width around the segment with rounded ends. A near-zero
                // segment becomes a sphere around from.
                double t = len2 < 1e-6 ? 0
                    : Math.max(0, Math.min(1,
                        c.m_82546_(from).m_82526_(seg) / len2));
                return from.m_82549_(seg.m_82490_(t))
                    .m_82554_(c)
                    <= width + e.m_20205_() / 2;
            });
    }

    /**
     * Point halfway up the entity's height from its position; every distance test here measures to
     * it.
     */
    static Vec3 center(LivingEntity e) {
        return e.m_20182_().m_82520_(0,
            e.m_20206_() / 2f, 0);
    }

    /** Where the demon aims — terrain under the crosshair,
     *  capped at `range`. */
    static Vec3 aimPoint(ServerPlayer p, double range) {
        Vec3 eye = p.m_146892_();
        Vec3 end = eye.m_82549_(
            p.m_20154_().m_82490_(range));
        // The first ray runs from the eye along the look for range blocks; a miss takes the ray's
        // end, e.g. aiming into open air with range 10 picks the point 10 out.
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, p));
        Vec3 at = hit.m_6662_()
            == HitResult.Type.MISS
            ? end : hit.m_82450_();
        // drop up to 8 blocks to the ground so AoE lands where feet stand
        BlockHitResult down = p.m_9236_().m_45547_(new ClipContext(at,
            at.m_82520_(0, -8, 0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, p));
        // If nothing is found within 8 below, the mid-air point is kept.
        return down.m_6662_()
            == HitResult.Type.MISS
            ? at : down.m_82450_();
    }

    // ---------- damage + signature per art ----------

    static void hit(
            ServerPlayer p, @Nullable BloodArt art, LivingEntity e,
            float damage) {
        // reset the hurt-cooldown so multi-hit skills connect
        e.f_19802_ = 0;
        // a boss proxy deals damage as the boss itself
        BossEntity boss = BossArts.ownerOf(p);
        // A boss proxy deals damage through a source built from its owning boss; otherwise the
        // source is built from p.
        e.m_6469_(boss != null
            ? boss.m_269291_().m_269333_(boss)
            : p.m_269291_().m_269075_(p), damage);
        p.m_21335_(e);
        ServerLevel level = p.m_284548_();
        // cy is the target's vertical middle, used as the height of the per-art particles.
        double cy = e.m_20186_() + e.m_20206_() / 2f;
        // With no art, hit applies only the common 0.3 knockback and no art effect.
        if (art == null) {
            e.m_147240_(0.3,
                p.m_20185_() - e.m_20185_(),
                p.m_20189_() - e.m_20189_());
            e.f_19864_ = true;
            return;
        }
        switch (art) {
            case THREAD -> e.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 40, 1));
            case SHADOW -> level.m_8767_(ParticleTypes.f_123765_,
                e.m_20185_(), cy, e.m_20189_(), 6, .25, .3, .25, .02);
            case OBI -> e.m_7292_(new MobEffectInstance(
                MobEffects.f_19597_, 60, 3));
            case BLOOD_SICKLE -> e.m_7292_(new MobEffectInstance(
                MobEffects.f_19614_, 80, 1));
            case BLACK_THUNDER -> KaigakuArts.crack(e);
            case POT -> level.m_8767_(ParticleTypes.f_123769_,
                e.m_20185_(), cy, e.m_20189_(), 8, .3, .4, .3, .1);
            case DESTRUCTIVE -> level.m_8767_(ParticleTypes.f_123797_,
                e.m_20185_(), cy, e.m_20189_(), 6, .3, .4, .3, .2);
            case ICE -> {
                e.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, 60, 2));
                // The new value never lowers an existing one: it takes the larger of the current
                // value and m_146891_ plus 60.
                e.m_146917_(Math.max(e.m_146888_(),
                    e.m_146891_() + 60));
                level.m_8767_(ParticleTypes.f_175821_, e.m_20185_(),
                    cy, e.m_20189_(), 10, .3, .4, .3, .02);
            }
            case MOON -> level.m_8767_(ParticleTypes.f_123771_,
                e.m_20185_(), cy, e.m_20189_(), 6, .3, .4, .3, .02);
            case EXPLODING_BLOOD -> {
                e.m_20254_(4);
                level.m_8767_(ParticleTypes.f_123744_, e.m_20185_(),
                    cy, e.m_20189_(), 10, .3, .4, .3, .05);
            }
            case DRUM -> {
                // strong knockback away from the demon, then an
                // upward launch
                e.m_147240_(1.3,
                    p.m_20185_() - e.m_20185_(),
                    p.m_20189_() - e.m_20189_());
                e.m_20256_(e.m_20184_()
                    .m_82520_(0, 0.4, 0));
            }
            default -> { }
        }
        // DESTRUCTIVE and DRUM skip the common 0.3 knockback; DRUM has already applied its own
        // stronger push, and DESTRUCTIVE gets none.
        if (art != BloodArt.DESTRUCTIVE
                && art != BloodArt.DRUM) {
            e.m_147240_(0.3,
                p.m_20185_() - e.m_20185_(),
                p.m_20189_() - e.m_20189_());
        }
        e.f_19864_ = true;
    }

    // ---------- visuals ----------

    private static ParticleOptions
            particle(BloodArt art) {
        // Splits the packed RGB color into 0 to 1 channels at dust size 1.4; e.g. 0xAA1122 gives
        // 170/255, 17/255 and 34/255, and any bits above the low 24 are ignored.
        int c = art.color();
        return new DustParticleOptions(new Vector3f(
            ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f,
            (c & 0xFF) / 255f), 1.4f);
    }

    private static ParticleOptions
            accent(BloodArt art) {
        // Secondary particle mixed in at every few points by line and ring and used for the upper
        // burst in column; arts without a case share the default type.
        SimpleParticleType t = switch (art) {
            case SLEEP -> ParticleTypes.f_123771_;
            case BLOOD_SICKLE -> ParticleTypes.f_123798_;
            case DESTRUCTIVE -> ParticleTypes.f_123797_;
            case ICE -> ParticleTypes.f_175821_;
            case EXPLODING_BLOOD -> ParticleTypes.f_123744_;
            default -> ParticleTypes.f_123784_;
        };
        return t;
    }

    private static void sound(ServerPlayer p, BloodArt art) {
        SoundEvent s = switch (art) {
            case SLEEP -> SoundEvents.f_12049_;
            case DESTRUCTIVE ->
                SoundEvents.f_12314_;
            case ICE -> SoundEvents
                .f_11983_;
            case EXPLODING_BLOOD ->
                SoundEvents.f_11874_;
            case DRUM -> SoundEvents
                .f_12208_.m_203334_();
            default -> SoundEvents
                .f_12317_;
        };
        // Volume is 1, and pitch is 0.9 plus 0.2 times a random value drawn from p.
        p.m_9236_().m_5594_(null, p.m_20183_(), s,
            SoundSource.PLAYERS,
            1f, 0.9f + p.m_217043_().m_188501_() * 0.2f);
    }

    private static void line(ServerLevel level, BloodArt art,
                             Vec3 from, Vec3 to) {
        // slash streak along the path, then particles along it
        SlashFx.streak(level, from, to, .8,
            art.color(), 11);
        Vec3 seg = to.m_82546_(from);
        // About three points per unit of length, with at least 2 segments; e.g. length 6 gives n
        // 18, so 19 points with an accent at every third, 7 in all.
        int n = Math.max(2, (int) (seg.m_82553_() * 3));
        for (int i = 0; i <= n; i++) {
            Vec3 at = from.m_82549_(
                seg.m_82490_(i / (double) n));
            level.m_8767_(particle(art), at.f_82479_,
                at.f_82480_, at.f_82481_, 1, .05, .05, .05, 0);
            if (i % 3 == 0) {
                level.m_8767_(accent(art), at.f_82479_,
                    at.f_82480_, at.f_82481_, 1, .05, .05, .05,
                    .01);
            }
        }
    }

    private static void cone(ServerLevel level, BloodArt art,
                             Vec3 origin, Vec3 dir, double range,
                             double halfAngle) {
        // one arc in the art's color plus a smaller white arc on top
        float yaw = SlashFx.yawOf(dir);
        SlashFx.arc(level, origin, yaw, 0, 0,
            range, Math.max(1.0, range * .35), halfAngle,
            art.color(), 12, false);
        SlashFx.arc(level, origin, yaw, 0, 8,
            range * .7, Math.max(.5, range * .15), halfAngle,
            0xFFFFFFFF, 9, false);
        // particle rays across the cone so it reads as a wedge
        double base = Math.atan2(dir.f_82481_, dir.f_82479_);
        // Rays step 3 in radius from 1.5 and 8 degrees across the half-angle; e.g. range 9 and
        // halfAngle 40 give radii 1.5, 4.5 and 7.5 with 11 angles each. base comes from atan2(z,
        // x), so cos and sin map back onto the same horizontal direction.
        for (double r = 1.5; r <= range; r += 3) {
            for (double a = -halfAngle; a <= halfAngle; a += 8) {
                double ang = base + Math.toRadians(a);
                level.m_8767_(particle(art),
                    origin.f_82479_ + Math.cos(ang) * r,
                    origin.f_82480_,
                    origin.f_82481_ + Math.sin(ang) * r,
                    1, 0, .05, 0, 0);
            }
        }
    }

    private static void ring(ServerLevel level, BloodArt art,
                             Vec3 c, double r) {
        // full-circle arc at a random yaw, then particles on the ring
        SlashFx.arc(level, c,
            level.f_46441_.m_188501_() * 360f, 0, 0, r,
            Math.max(.6, r * .3), 180, art.color(), 12, false);
        // At least 12 points, otherwise ten per unit of radius; e.g. r 2 gives 20 points, with an
        // accent on every fourth, 5 in all.
        int n = Math.max(12, (int) (r * 10));
        for (int i = 0; i < n; i++) {
            double ang = Math.PI * 2 * i / n;
            level.m_8767_(particle(art),
                c.f_82479_ + Math.cos(ang) * r, c.f_82480_,
                c.f_82481_ + Math.sin(ang) * r,
                1, 0, .05, 0, 0);
            if (i % 4 == 0) {
                level.m_8767_(accent(art),
                    c.f_82479_ + Math.cos(ang) * r, c.f_82480_,
                    c.f_82481_ + Math.sin(ang) * r,
                    1, 0, .1, 0, .01);
            }
        }
    }

    private static void column(ServerLevel level, BloodArt art,
                               Vec3 c, double r) {
        // The horizontal spread scales with r, so the burst roughly fills the AREA ring it is
        // drawn with.
        level.m_8767_(particle(art), c.f_82479_, c.f_82480_ + 1.2,
            c.f_82481_, 30, r * .4, 1.0, r * .4, 0);
        level.m_8767_(accent(art), c.f_82479_, c.f_82480_ + 1.0,
            c.f_82481_, 12, r * .4, .8, r * .4, .02);
    }

    /**
     * Look direction with its vertical part clamped to ±0.3,
     * normalized.
     */
    static Vec3 aimLook(ServerPlayer p) {
        // Clamping happens before normalizing, so the result can exceed 0.3 vertically: e.g. (0.6,
        // 0.8, 0) becomes (0.6, 0.3, 0), which normalizes to about (0.89, 0.45, 0).
        Vec3 look = p.m_20154_();
        return new Vec3(look.f_82479_,
            Math.max(-0.3, Math.min(0.3, look.f_82480_)), look.f_82481_)
            .m_82541_();
    }

    static Vec3 flatLook(ServerPlayer p) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // A look with no horizontal part falls back to (0, 0, 1), so every shape still has a
        // direction instead of normalizing a zero vector.
        return flat.m_82556_() < 1e-6
            ? new Vec3(0, 0, 1) : flat.m_82541_();
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private DemonArtExecutor() { }
}
