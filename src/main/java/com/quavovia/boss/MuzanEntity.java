/*
 * Runs a boss fight on the server. Health ratios switch phases, and a once-per-second tick counts
 * elapsed time and seconds without a nearby slayer. performAttack takes an id from chooseAttack
 * and runs one of seven attack branches built from BossSkills, SlashFx and FormScheduler delays.
 * secondTick turns on true form, runs the split once and calls fail after GIVE_UP_SECONDS without
 * a slayer in range. victory and fail share the finished flag, so whichever runs first ends the
 * fight and the other then returns at once. spawnNear creates the entity, aims it at a player and
 * moves the clock to midnight.
 */
package com.quavovia.boss;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.entity.DemonEntity;
import com.quavovia.event.CombatEvents;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.network.ModNetwork;
import com.quavovia.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Muzan Kibutsuji, the final boss.
 *
 * Phases by health: normal, True Form (below 50%, shorter cooldowns and follow-up attacks), and a
 * one-time split (below 20%: he bursts into blood, reappears behind his target and regains some
 * health). He vanishes when no slayer has been within 64 blocks for {@link #GIVE_UP_SECONDS}.
 * <p>
 * On death he is marked slain, nearby demons die with him and the ending is shown.
 */
public class MuzanEntity extends BossEntity {

    /** Fight duration in ticks (5 minutes). */
    public static final int FIGHT_TICKS = 6000;
    /** Flee duration in ticks (1 minute). */
    public static final int FLEE_TICKS = 1200;
    public static final double ESCAPE_DISTANCE = 40.0;
    /** Seconds he waits with no slayer nearby before vanishing. */
    public static final int GIVE_UP_SECONDS = 10;

    /**
     * Shared dust for the dash, lashes, ambush, inhale and split hits; BONE is used only by the
     * backTubes bursts.
     */
    static final DustParticleOptions P =
            BossSkills.dust(0x8A0F1A, 1.6f);
    /**
     * Fight time in ticks; secondTick adds 20 per call, and it is saved as "Elapsed" so it
     * survives a reload.
     */
    private int elapsed;
    private int downTimer;
    /**
     * Consecutive seconds with no qualifying slayer within 64 blocks; it resets to 0 whenever one
     * is close and is not saved.
     */
    private int noSlayerSeconds;
    private int farSeconds;
    /**
     * Set once by victory or fail, after which both of them, the cooldown cap in m_8107_ and
     * secondTick skip their work; it is not saved, so a reloaded entity starts with it false.
     */
    private boolean finished;

    public MuzanEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.bossBar.m_6451_(BossEvent.BossBarColor.RED);
        this.bossBar.m_5648_(BossEvent.BossBarOverlay.PROGRESS);
    }

    @Override public BossKind kind() { return BossKind.MUZAN; }
    @Override protected double preferredRange() { return 3.5; }
    @Override public int attackCount() { return 7; }

    public int elapsed() { return elapsed; }
    /**
     * Clamped at zero: with elapsed at 6020 this returns 0, not -20.
     */
    public int remainingTicks() {
        return Math.max(0, FIGHT_TICKS - elapsed);
    }
    /** He never flees. */
    public boolean isFleeing() { return false; }
    public boolean finished() { return finished; }
    public void setElapsed(int ticks) { this.elapsed = ticks; }

    static final DustParticleOptions BONE =
            BossSkills.dust(0xEDE6DA, 1.1f);
    /**
     * trueForm and splitDone only go from false to true during play; m_7378_ is the one place that
     * can restore them from a tag.
     */
    private boolean trueForm;
    private boolean splitDone;

    public boolean trueForm() { return trueForm; }
    public boolean splitDone() { return splitDone; }

    /**
     * Three distance bands. Beyond 11 it returns 4 when f_19796_.m_188503_(3) gives 0, otherwise
     * m_188499_ picks 0 or 2. Under 4, the same one-in-three roll picks 5 or 1. Everything else,
     * including close range when the roll misses, goes to Bosses.choose with the same 7 as
     * attackCount and the last id.
     */
    @Override
    protected int chooseAttack(LivingEntity target, double dist) {
        if (dist > 11) {
            // At range: shockwave, arm whips or ambush.
            return f_19796_.m_188503_(3) == 0 ? 4 : (f_19796_.m_188499_() ? 0 : 2);
        }
        if (dist < 4 && f_19796_.m_188503_(3) == 0) {
            return f_19796_.m_188499_() ? 5 : 1; // inhale or back tubes
        }
        return Bosses.choose(this, 7, lastAttack);
    }

    /** Afflicts the victim with Muzan's cells for the given number of seconds. */
    static void cells(LivingEntity e, int sec) {
        e.m_7292_(new MobEffectInstance(MobEffects.f_19615_, sec * 20, 1));
        e.m_7292_(new MobEffectInstance(MobEffects.f_19614_, sec * 20, 0));
    }

    /** The attachment point of a tentacle on one side (-1 or 1). */
    private Vec3 shoulder(int side) {
        Vec3 facing = Vec3.m_82498_(0, this.m_146908_());
        // (-z, 0, x) is perpendicular to the facing vector in the horizontal plane, since fx*(-fz)
        // + fz*fx = 0. Scaling it by 0.45 * side shifts the point left or right, at 0.78 of
        // m_20206_ above the entity's position.
        Vec3 right = new Vec3(-facing.f_82481_, 0, facing.f_82479_);
        return this.m_20182_().m_82520_(0, this.m_20206_() * 0.78, 0)
                .m_82549_(right.m_82490_(0.45 * side));
    }

    /**
     * Ids 0 to 5 go to the named skills, and any other id runs the dash followed by the lash
     * combo.
     */
    @Override
    public void performAttack(int id, LivingEntity target) {
        Vec3 dir = Bosses.dirTo(this, target);
        ServerLevel sl = Bosses.sl(this);
        switch (id) {
            case 0 -> armWhips(sl, target, dir); // BLOOD WHIPS
            case 1 -> backTubes(sl, target); // SCATTERED THORNS
            case 2 -> ambush(sl, target); // CRIMSON AMBUSH
            case 3 -> briar(sl, target); // BLOOD GROUND
            case 4 -> shockwave(sl, target, dir); // SICKLE GALE
            case 5 -> inhale(sl); // INHALE
            default -> { // dash followed by a double lash
                triggerAnim("action", "attack");
                BossSkills.dash(this, dir, 9, 1.4, dmg(1.1), P,
                        e -> cells(e, 2));
                // The lash waits 6 ticks after the dash and re-aims with a fresh dirTo, so it
                // strikes where the target is then; it returns early if m_6084_ is false by that
                // time.
                FormScheduler.schedule(6, () -> {
                    if (!this.m_6084_()) return;
                    Vec3 dir2 = Bosses.dirTo(this, target);
                    for (int side = -1; side <= 1; side += 2) {
                        // Two mirrored lashes, one per shoulder, each rotated -25 * side degrees
                        // from the new aim and 6 blocks long.
                        SlashFx.muzanLash(sl, shoulder(side),
                                shoulder(side).m_82549_(Bosses.rotY(dir2, -25 * side)
                                        .m_82490_(6)), 0.32, 70 * side, 0, 14);
                    }
                    BossSkills.cone(this, dir2, 6.5, 70, dmg(1.0), P,
                            e -> cells(e, 3));
                });
            }
        }
        // In true form, one roll in three queues an extra backTubes 10 ticks later; id 1 is
        // excluded, so backTubes never doubles itself.
        if (trueForm && id != 1 && f_19796_.m_188503_(3) == 0) {
            FormScheduler.schedule(10, () -> {
                if (this.m_6084_()) backTubes(sl, target);
            });
        }
    }

    /** BLOOD WHIPS: a lash from each shoulder, each followed by four rays of damage. */
    private void armWhips(ServerLevel sl, LivingEntity target, Vec3 dir) {
        triggerAnim("action", "attack");
        // Used both as lash length and ray range: 18 in true form, otherwise 15.
        double reach = trueForm ? 18 : 15;
        // The side -1 lash fires at once and the side 1 lash 5 ticks later; sign copies the loop
        // variable because a lambda may only capture an effectively final local.
        for (int side = -1; side <= 1; side += 2) {
            int sign = side;
            FormScheduler.schedule(side < 0 ? 0 : 5, () -> {
                if (!this.m_6084_()) return;
                Vec3 d = Bosses.dirTo(this, target);
                SlashFx.muzanLash(sl, shoulder(sign),
                        shoulder(sign).m_82549_(d.m_82490_(reach)), 0.42, 80 * sign,
                        0, 18);
                Bosses.sound(this, this.m_20182_(),
                        SoundEvents.f_12384_, 1.6f, 0.5f);
                for (int k = 0; k < 4; k++) {
                    // Four rays per lash at (-40 + 26.6k) degrees, mirrored by sign. For sign 1, k
                    // = 0..3 gives -40, -13.4, 13.2 and 39.8. They fire 2, 4, 6 and 8 ticks after
                    // the lash, each re-aimed at the target's current position.
                    double ang = (-40 + k * 26.6) * sign;
                    FormScheduler.schedule(2 + k * 2, () -> {
                        if (!this.m_6084_()) return;
                        BossSkills.line(this, shoulder(sign),
                                Bosses.rotY(Bosses.dirTo(this, target),
                                        ang), reach, 0.9, dmg(0.55), P,
                                e -> cells(e, 3));
                    });
                }
            });
        }
    }

    /** SCATTERED THORNS: nine lashes from the back, one aimed at the target, then three bursts
     *  around him. */
    private void backTubes(ServerLevel sl, LivingEntity target) {
        triggerAnim("action", "special");
        // The origin sits at 0.7 of m_20206_, pulled 0.3 blocks back against his m_82498_ facing
        // vector.
        Vec3 back = this.m_20182_().m_82520_(0, this.m_20206_() * 0.7, 0)
                .m_82546_(Vec3.m_82498_(0, this.m_146908_()).m_82490_(0.3));
        // Nine lashes step 40 degrees from yaw + 90, covering the whole 360. Each is jittered by
        // m_188503_(14) degrees and placed 5.5 blocks out.
        for (int i = 0; i < 9; i++) {
            double angle = Math.toRadians(this.m_146908_() + 90 + i * 40
                    + f_19796_.m_188503_(14));
            Vec3 tip = back.m_82520_(Math.cos(angle) * 5.5,
                    -0.6 + f_19796_.m_188500_() * 1.6, Math.sin(angle) * 5.5);
            // The first lash ends at the target's mid-height instead of on the ring.
            if (i == 0) tip = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            SlashFx.muzanLash(sl, back, tip, 0.17, 0, 1, 12 + i % 3);
        }
        Bosses.sound(this, this.m_20182_(), SoundEvents.f_12230_, 1.6f,
                0.6f);
        // Each follow-up burst has radius 6.5 in true form or 5.5 otherwise, and applies 2 seconds
        // of cells plus a knock.
        BossSkills.repeat(this, 3, 5, () -> BossSkills.burst(this,
                this.m_20182_(), trueForm ? 6.5 : 5.5, dmg(0.55), BONE,
                e -> { cells(e, 2); Bosses.knock(this, e, 0.5, 0.2); }));
    }

    /** CRIMSON AMBUSH: claws rise one after another from the ground around the target. */
    private void ambush(ServerLevel sl, LivingEntity target) {
        triggerAnim("action", "cast");
        // n claws spaced 360/n degrees apart on a 1.6-block ring around the target: 3 at 120
        // degrees, or 4 at 90 in true form. The ring is turned by yaw(face) + 120.
        int n = trueForm ? 4 : 3;
        Vec3 face = Bosses.dirTo(this, target);
        for (int k = 0; k < n; k++) {
            double angle = Math.toRadians(Bosses.yaw(face) + 90.0f
                    + k * (360.0 / n) + 30);
            Vec3 spot = BossSkills.groundAt(this, target.m_20182_().m_82520_(
                    Math.cos(angle) * 1.6, 0, Math.sin(angle) * 1.6));
            int slot = k;
            // The telegraph value 8 + 3k grows by 3 per claw (8, 11, 14, 17), which staggers the
            // claws; slot keeps k for the lambda.
            BossSkills.telegraph(this, spot, 1.2, 8 + k * 3, () -> {
                // If the target fails m_6084_ when the claw fires, the lash aims 3 blocks above
                // the spot instead.
                Vec3 tip = target.m_6084_() ? target.m_20182_().m_82520_(0,
                        target.m_20206_() * 0.6, 0) : spot.m_82520_(0, 3, 0);
                SlashFx.muzanLash(sl, spot, tip.m_82520_(0, 1.5, 0), 0.22, 0, 2, 12);
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                                this.m_9236_().m_8055_(
                                        BossSkills.below(spot))),
                        spot.f_82479_, spot.f_82480_ + 0.2, spot.f_82481_, 14, 0.3, 0.1, 0.3, 0.2);
                BossSkills.burst(this, spot.m_82520_(0, 0.5, 0), 1.8,
                        dmg(0.9), P, e -> {
                            cells(e, 3);
                            Bosses.knock(this, e, 0.1, 0.8);
                        });
                // Only the first claw plays the sound, so each cast makes it once.
                if (slot == 0) Bosses.sound(this, spot,
                        SoundEvents.f_144206_, 1.6f, 0.6f);
            });
        }
    }

    /** BLOOD GROUND: a bed of thorns that holds targets in place and damages them repeatedly. */
    private void briar(ServerLevel sl, LivingEntity target) {
        triggerAnim("action", "cast");
        // The center is fixed to the ground under the target at cast time; later movement does not
        // shift the briar.
        Vec3 center = BossSkills.groundAt(this, target.m_20182_());
        BossSkills.telegraph(this, center, 2.6, 10, () -> {
            SlashFx.bloodBriar(sl, center, 1.8, 2.6, 3, 60);
            Bosses.sound(this, center, SoundEvents.f_12456_,
                    1.8f, 0.5f);
            // On activation, everyone within 2.6 of a point 1 block above center gets two 60-tick
            // effects, which is 3 seconds at 20 ticks per second.
            for (LivingEntity e : BossSkills.around(this,
                    center.m_82520_(0, 1, 0), 2.6)) {
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 5));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 128));
            }
            // Each repeat re-queries the area, so only those still inside take the 0.3 dmg hit and
            // the cells.
            BossSkills.repeat(this, 5, 10, () -> {
                for (LivingEntity e : BossSkills.around(this,
                        center.m_82520_(0, 1, 0), 2.6)) {
                    BossSkills.hit(this, e, dmg(0.3), x -> cells(x, 2));
                }
                sl.m_8767_(ParticleTypes.f_123798_, center.f_82479_, center.f_82480_ + 1,
                        center.f_82481_, 4, 0.6, 0.6, 0.6, 0.1);
            });
        });
    }

    /** SICKLE GALE: a maw from the chest, then three bolts and a cone that hampers and knocks back. */
    private void shockwave(ServerLevel sl, LivingEntity target, Vec3 dir) {
        triggerAnim("action", "cast");
        Vec3 center = chest();
        SlashFx.muzanMaw(sl, center, dir, 13, 0.9, false, 26);
        // After 8 ticks the aim is recomputed, so the bolts and cone follow where the target has
        // moved since the maw.
        FormScheduler.schedule(8, () -> {
            if (!this.m_6084_()) return;
            Vec3 d = Bosses.dirTo(this, target);
            // Three bolts at -22, 0 and 22 degrees from that aim, starting 0.6 ahead of the chest
            // and ending 12 blocks out.
            for (int k = -1; k <= 1; k++) {
                SlashFx.bolt(sl, center.m_82549_(d.m_82490_(0.6)),
                        center.m_82549_(Bosses.rotY(d, k * 22).m_82490_(12)),
                        0.12, 0.8, 3, 0xFFEFF4FF, 10);
            }
            Bosses.sound(this, center, SoundEvents.f_215771_,
                    1.4f, 0.8f);
            BossSkills.cone(this, d, 12, 38, dmg(0.95),
                    ParticleTypes.f_175830_, e -> {
                        // Each cone hit gets effects lasting 30, 60 and 80 ticks and a knock of
                        // 1.1.
                        e.m_7292_(new MobEffectInstance(
                                MobEffects.f_19597_, 30, 9));
                        e.m_7292_(new MobEffectInstance(
                                MobEffects.f_19599_, 60, 2));
                        e.m_7292_(new MobEffectInstance(
                                MobEffects.f_19604_, 80, 0));
                        Bosses.knock(this, e, 1.1, 0.3);
                    });
        });
    }

    /** INHALE: pulls nearby targets in, then bites with a burst around him. */
    private void inhale(ServerLevel sl) {
        triggerAnim("action", "special");
        // The maw follows his own yaw through m_82498_, since inhale takes no target.
        SlashFx.muzanMaw(sl, chest(),
                Vec3.m_82498_(0, this.m_146908_()), 9, 0.8, true, 34);
        Bosses.sound(this, this.m_20182_(), SoundEvents.f_11880_,
                1.0f, 0.5f);
        // Everything within 10 of a point 1 block above him is pulled with strength 0.32 on each
        // repeat.
        BossSkills.repeat(this, 6, 4, () -> {
            for (LivingEntity e : BossSkills.around(this,
                    this.m_20182_().m_82520_(0, 1, 0), 10)) {
                Bosses.pull(this, e, 0.32);
            }
        });
        // The bite lands 26 ticks after the cast as a 3.6-radius burst with 4 seconds of cells,
        // provided m_6084_ still holds.
        FormScheduler.schedule(26, () -> {
            if (!this.m_6084_()) return;
            SlashFx.bite(sl, chest(), 2.2, 10);
            BossSkills.burst(this, this.m_20182_(), 3.6, dmg(1.3), P,
                    e -> cells(e, 4));
        });
    }

    /** The split at 20% health: a blood burst, a teleport behind the target and a small heal. */
    private void split(ServerLevel sl) {
        // splitDone is set first, so secondTick never calls split again, even though the health
        // ratio stays below 0.2.
        splitDone = true;
        announce(sl, Component.m_237115_("message.quavovia.muzan_split")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        SlashFx.bloodStorm(sl, null, this.m_20182_().m_82520_(0, 0.2, 0), 8, 3,
                30, 14f, 40);
        sl.m_8767_(P, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                200, 3, 1.5, 3, 0.3);
        Bosses.sound(this, this.m_20182_(), SoundEvents.f_11913_,
                1.6f, 0.6f);
        BossSkills.burst(this, this.m_20182_(), 8, dmg(0.9), P,
                e -> { cells(e, 3);
                    Bosses.knock(this, e, 1.2, 0.5); });
        // The teleport needs a target from m_5448_ that passes m_6084_; without one he still
        // bursts, heals and resets his cooldown, but stays in place.
        LivingEntity t = this.m_5448_();
        if (t != null && t.m_6084_()) {
            // behind is 3 blocks against the target's m_82498_ vector. Both it and spot are
            // computed now, so the teleport 16 ticks later lands where the target stood at the
            // split.
            Vec3 behind = t.m_20182_().m_82546_(Vec3.m_82498_(
                    0, t.m_146908_()).m_82490_(3));
            Vec3 spot = BossSkills.groundAt(this, behind);
            FormScheduler.schedule(16, () -> {
                if (!this.m_6084_()) return;
                this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
                sl.m_8767_(P, spot.f_82479_, spot.f_82480_ + 1, spot.f_82481_, 80, 0.6,
                        1, 0.6, 0.1);
            });
        }
        // Passes 0.08 of m_21233_ to m_5634_. The attackCooldown of 26 below is cut by m_8107_ on
        // later ticks, for example to 18 when the ratio is under 0.25.
        this.m_5634_(this.m_21233_() * 0.08f);
        this.attackCooldown = 26;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && m_6084_() && !finished) {
            // Each server tick caps attackCooldown by the ratio of m_21223_ to m_21233_: 18 below
            // 0.25, 24 below 0.5, otherwise 30. The cap only lowers it: at a ratio of 0.4 a
            // cooldown of 40 becomes 24, and one of 10 stays 10.
            int cap = this.m_21223_() < this.m_21233_() * 0.25f ? 18
                    : this.m_21223_() < this.m_21233_() * 0.5f ? 24 : 30;
            if (attackCooldown > cap) attackCooldown = cap;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Only when super accepts the damage and DemonEntity.canBeSlainBy(source) holds does he
        // get a 40-tick f_19597_ at amplifier 2; the super result is returned unchanged.
        if (hit && !m_9236_().f_46443_ && DemonEntity.canBeSlainBy(source)) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
        }
        return hit;
    }

    @Override
    public void secondTick() {
        if (finished || !(m_9236_() instanceof ServerLevel sl)) return;
        // Counted in ticks; this runs once per second.
        elapsed += 20;
        // Both phase checks run every second as one-way flags. A single hit that drops the ratio
        // from above 0.5 to below 0.2 fires true form and the split in the same call.
        if (!trueForm && this.m_21223_() < this.m_21233_() * 0.5f) {
            trueForm = true;
            announce(sl, Component.m_237115_("message.quavovia.muzan_true_form")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
        if (!splitDone && this.m_21223_() < this.m_21233_() * 0.2f) {
            split(sl);
        }
        // With no live slayer, or the nearest beyond 64 by m_20270_, the count rises; 10 such
        // calls in a row (GIVE_UP_SECONDS) make fail end the fight.
        ServerPlayer near = nearestSlayer();
        if (near == null || near.m_20270_(this) > 64) {
            noSlayerSeconds++;
        } else {
            noSlayerSeconds = 0;
        }
        if (noSlayerSeconds >= GIVE_UP_SECONDS) {
            fail("message.quavovia.muzan_gone");
        }
    }
    @Nullable
    private ServerPlayer nearestSlayer() {
        // Returns the player from BossDirector.players that passes m_6084_ and isSlayer with the
        // smallest m_20280_ to this entity. It returns null when none qualify.
        if (m_9236_() instanceof ServerLevel sl) {
            return BossDirector.players(sl).stream()
                    .filter(p -> p.m_6084_() && BossDirector.isSlayer(p))
                    .min(Comparator.comparingDouble(p -> p.m_20280_(this)))
                    .orElse(null);
        }
        return null;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // victory runs only on a ServerLevel, and its finished guard makes a later dawn call
        // return at once.
        if (m_9236_() instanceof ServerLevel) victory();
    }

    /**
     * Ends the fight through the same victory path as a kill.
     */
    public void dawn() { victory(); }

    // ---------------------------------------------------------------- outcomes

    /** Marks Muzan slain, kills demons within 128 blocks, rewards nearby slayers and shows the ending. */
    public void victory() {
        // The finished guard means the body runs at most once, and never after fail.
        if (finished || !(m_9236_() instanceof ServerLevel sl)) return;
        finished = true;
        // The slain flag is kept server-wide in CastleProgress, which makes spawnNear return null
        // from then on.
        CastleProgress.get(sl.m_7654_()).setMuzanSlain(true);
        bossBar.m_142711_(0f);
        sl.m_5594_(null, m_20183_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 3f, 0.5f);
        // Six particle pulses at ticks 1, 11, 21, 31, 41 and 51; the last one also calls m_146870_
        // unless m_213877_ is already true.
        for (int i = 0; i < 6; i++) {
            int k = i;
            FormScheduler.schedule(1 + i * 10, () -> {
                sl.m_8767_(ParticleTypes.f_123783_, this.m_20185_(),
                        this.m_20186_() + 1, this.m_20189_(), 80, 0.8, 1.2, 0.8, 0.02);
                sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(),
                        this.m_20186_() + 1, this.m_20189_(), 20, 0.6, 1.0, 0.6, 0.02);
                if (k == 5 && !m_213877_()) this.m_146870_();
            });
        }
        // Every demon nearby dies with him.
        for (DemonEntity d : sl.m_45976_(DemonEntity.class,
                new AABB(m_20183_()).m_82400_(128.0))) {
            d.m_6074_();
        }
        // A player gets 100 points and a sync only if the SlayerData capability resolves, isSlayer
        // holds and m_20270_ is under 96.
        for (ServerPlayer p : BossDirector.players(sl)) {
            SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
            if (d != null && d.isSlayer() && p.m_20270_(this) < 96) {
                CombatEvents.awardPoints(p, d, 100, true);
                ModNetwork.sync(p);
            }
        }
        // The ending goes to every player on the server, not only those in this level.
        showEnding(sl);
    }

    /**
     * Shows the ending title and chat line to every player on the server.
     */
    public static void showEnding(ServerLevel level) {
        Component line =
                Component.m_237115_("ending.quavovia.title")
                        .m_130940_(ChatFormatting.GOLD);
        for (ServerPlayer p
                : level.m_7654_().m_6846_().m_11314_()) {
            // The timing packet is sent before the text, with 40, 140 and 60 ticks for the title
            // animation, and then the same line goes to chat.
            p.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(40, 140, 60));
            p.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(line));
            p.m_213846_(line);
        }
    }

    public void fail(String key) {
        // Shares the finished guard with victory. It sets the Nakime flag in CastleProgress to
        // false, sends the key in dark red to every player on the server, and calls m_146870_ at
        // once without the delayed pulses.
        if (finished || !(m_9236_() instanceof ServerLevel sl)) return;
        finished = true;
        CastleProgress.get(sl.m_7654_()).setCastleNakimeSlain(false);
        for (ServerPlayer p : sl.m_7654_().m_6846_().m_11314_()) {
            p.m_213846_(Component.m_237115_(key)
                    .m_130940_(ChatFormatting.DARK_RED));
        }
        sl.m_8767_(ParticleTypes.f_123755_, m_20185_(),
                m_20186_() + 1, m_20189_(), 50, 0.6, 1, 0.6, 0.02);
        this.m_146870_();
    }

    /**
     * Returning false keeps him out of the chamber count.
     */
    @Override protected boolean countsForChamber() { return false; }
    @Override protected void onDefeated() { /* the finale is handled by victory()/fail() */ }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The elapsed time, trueForm and splitDone are stored. The per-second counters start
        // fresh after a load.
        tag.m_128405_("Elapsed", elapsed);
        tag.m_128379_("TrueForm", trueForm);
        tag.m_128379_("SplitDone", splitDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys read as 0 and false, so a tag lacking them starts the fight from the
        // beginning in normal form.
        elapsed = tag.m_128451_("Elapsed");
        trueForm = tag.m_128471_("TrueForm");
        splitDone = tag.m_128471_("SplitDone");
    }

    // ------------------------------------------------------------- convocation

    /**
     * Summons Muzan Kibutsuji on the surface eight blocks from the player, targeting them,
     * and sets the time to midnight.
     * <p>Nothing is spawned if Muzan is already slain; if one already exists within 256 blocks,
     * that one is returned.</p>
     *
     * @param player Player around whom the invocation takes place
     * @return the new or existing entity, or {@code null} (already slain or creation failed)
     */
    @Nullable
    public static MuzanEntity spawnNear(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        CastleProgress prog = CastleProgress.get(level.m_7654_());
        // This check comes first: once setMuzanSlain(true) has run, no new Muzan is created.
        if (prog.muzanSlain()) return null;
        // Any Muzan within 256 of the player is reused; the first list entry is returned with no
        // retarget, sound, message or time change.
        List<MuzanEntity> existing = level.m_45976_(MuzanEntity.class,
                new AABB(player.m_20183_()).m_82400_(256));
        if (!existing.isEmpty()) return existing.get(0);
        MuzanEntity m = ModEntities.MUZAN.get().m_20615_(level);
        // A null from m_20615_ returns before any side effect.
        if (m == null) return null;
        // A random angle is scaled to a full circle and placed 8 blocks out. The (int) cast
        // truncates toward zero, so -3.7 becomes -3 and not -4.
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        BlockPos pos = NakimeEntity.surface(level,
                (int) (player.m_20185_() + Math.cos(a) * 8),
                (int) (player.m_20189_() + Math.sin(a) * 8));
        // Adding 0.5 centers him on the block.
        m.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
        m.m_6710_(player);
        level.m_7967_(m);
        // Set the time to midnight of the current day.
        long day = Math.floorDiv(level.m_46468_(), 24000L);
        // floorDiv keeps negative times on the right day: 30500 gives day 1 and time 42000, while
        // -1 gives day -1 and -6000. A time already past 18000 in its day moves back, so 44000
        // also becomes 42000.
        level.m_8615_(day * 24000L + 18000L);
        level.m_5594_(null, pos, SoundEvents.f_12563_,
                SoundSource.HOSTILE, 3, 0.6f);
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            p.m_213846_(Component.m_237115_("message.quavovia.muzan_appears")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
        // Only a fresh spawn is stored in BossDirector.lastMuzan; a reused one is returned earlier
        // without it.
        BossDirector.lastMuzan = m;
        return m;
    }
}
