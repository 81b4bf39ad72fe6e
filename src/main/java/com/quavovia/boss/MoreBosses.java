/*
 * Ten boss mobs, each a nested subclass of BossEntity that supplies its kind, a move count, a
 * choice rule and the moves themselves. chooseAttack returns an index, and performAttack switches
 * on it, with the highest index taken by the default branch. Moves are built from shared helpers:
 * Bosses for direction, sound and knockback, BossSkills for damage shapes such as lines, cones,
 * bursts, dashes and telegraphs, and SlashFx for the visuals. Multi-beat moves queue later steps
 * through FormScheduler.schedule. Each queued step rechecks m_6084_() before acting, so a boss
 * that leaves that state stops mid-combo.
 */
package com.quavovia.boss;

import com.quavovia.demon.KaigakuArts;
import com.quavovia.entity.ShadowWolfEntity;
import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Further bosses: Kaigaku, Hairo, Slasher, Kyogai, the spider family, Susamaru and Yahaba. */
public final class MoreBosses {
    /**
     * Only a holder for the nested boss classes, so it has no instances of its own.
     */
    private MoreBosses() {}

    /* ---------------------------------------------------------------------- Kaigaku */

    public static class Kaigaku extends BossEntity {
        /**
         * Packed int colors handed to the SlashFx calls below: VIOLET tints every bolt and spark,
         * and DARKRED only colors the odd-numbered arcs of move 1.
         */
        static final int VIOLET = -6668033, DARKRED = -10872256;

        public Kaigaku(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.KAIGAKU; }
        /**
         * Indices 0 to 3 match the explicit cases in act, and 4 falls through to its default
         * branch, the telegraphed finale.
         */
        @Override public int attackCount() { return 5; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // The finale can only come from this first line: it needs Bosses.low(this, 0.5f) and a
            // zero from m_188503_(3). Otherwise a target farther than 7 gets the dash (0) or the
            // lightning line (3), and closer targets go to Bosses.choose with lastAttack.
            if (Bosses.low(this, 0.5f) && this.f_19796_.m_188503_(3) == 0) return 4;
            if (dist > 7) return f_19796_.m_188499_() ? 0 : 3;
            return Bosses.choose(this, 4, lastAttack);
        }

        /** Applies Kaigaku's lightning crack to a hit target. */
        static void crack(LivingEntity t) { KaigakuArts.crack(t); }

        /**
         * Draws a bolt from 9 blocks straight above at down to at, then a spark just above the
         * ground point, so each ground strike looks like it falls from the sky.
         */
        void boltFromSky(Vec3 at) {
            ServerLevel l = Bosses.sl(this);
            SlashFx.bolt(l, at.m_82520_(0, 9, 0), at, 0.5, 0.8, 3, VIOLET, 9);
            SlashFx.spark(l, at.m_82520_(0, 0.3, 0), 1.6, VIOLET);
        }

        /**
         * Runs act under SlashFx.withPalette(2, ...), so the move logic lives in act and this
         * override only supplies that wrapper.
         */
        @Override
        public void performAttack(int a, LivingEntity t) {
            SlashFx.withPalette(2, () -> act(a, t));
        }

        void act(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            switch (a) {
                case 0 -> { // dash with a lightning afterimage
                    triggerAnim("action", "attack");
                    Vec3 from = chest();
                    // The dash moves the boss and hits along the way with Kaigaku::crack, so from
                    // is read before it and chest() after it, letting the bolt span the ground
                    // covered.
                    BossSkills.dash(this, d, 11, 1.2, dmg(1.4), null, Kaigaku::crack);
                    SlashFx.bolt(l, from, chest(), 0.7, 0.6, 4, VIOLET, 10);
                    SlashFx.arc(l, chest(), Bosses.yaw(d), 0, 10, 3.5, 0.8, 80, VIOLET, 9, false);
                    Bosses.sound(this, chest(), SoundEvents.f_12090_, 0.6f, 1.6f);
                }
                case 1 -> { // five arcs all around
                    triggerAnim("action", "special");
                    for (int i = 0; i < 5; i++) {
                        // Five arcs, each 72 degrees apart starting at the facing yaw, close a
                        // full circle; pitch steps -30, -15, 0, 15, 30, and odd arcs get DARKRED
                        // plus the flipped flag.
                        float yaw = Bosses.yaw(d) + i * 72;
                        SlashFx.arc(l, chest(), yaw, 0, -30 + i * 15, 4.6, 0.8, 50,
                                i % 2 == 0 ? VIOLET : DARKRED, 10, i % 2 == 1);
                    }
                    // The damage is one burst of radius 4.6 matching the arc reach, not a hit per
                    // arc, so a foe takes it once no matter how many arcs overlap it.
                    BossSkills.burst(this, m_20182_(), 4.6, dmg(1.2), null, Kaigaku::crack);
                    Bosses.sound(this, chest(), SoundEvents.f_12089_, 0.7f, 1.4f);
                }
                case 2 -> { // lightning strikes around the foe
                    triggerAnim("action", "cast");
                    // base is read once at cast time, and every strike point is computed now, so
                    // the strikes land where the foe stood when the move began even if it walks
                    // away.
                    Vec3 base = t.m_20182_();
                    for (int i = 0; i < 5; i++) {
                        // n is an effectively final copy of i for the lambda; the first strike (n
                        // == 0) gets offset 0 and lands right on base, while the others sit 1.5
                        // plus up to 1.8 times the m_188500_() value away.
                        int n = i;
                        double ang = f_19796_.m_188500_() * Math.PI * 2;
                        double dd = n == 0 ? 0 : 1.5 + f_19796_.m_188500_() * 1.8;
                        Vec3 p = BossSkills.groundAt(this, base.m_82520_(Math.cos(ang) * dd, 0, Math.sin(ang) * dd));
                        // Strikes fire at delays 4, 7, 10, 13 and 16, giving a rolling pattern
                        // rather than one blast.
                        FormScheduler.schedule(4 + n * 3, () -> {
                            // Each delayed strike returns early when m_6084_() is false, so
                            // pending strikes do nothing in that state.
                            if (!m_6084_()) return;
                            boltFromSky(p);
                            BossSkills.burst(this, p, 1.7, dmg(0.9), null, Kaigaku::crack);
                            Bosses.sound(this, p, SoundEvents.f_12089_, 0.6f, 1.5f);
                        });
                    }
                }
                case 3 -> { // a lightning line
                    triggerAnim("action", "attack");
                    Vec3 from = chest();
                    Vec3 tip = from.m_82549_(d.m_82490_(15));
                    SlashFx.bolt(l, from, tip, 0.8, 0.9, 5, VIOLET, 12);
                    BossSkills.line(this, from, d, 15, 1.1, dmg(1.2), null, Kaigaku::crack);
                    Bosses.sound(this, from, SoundEvents.f_12090_, 0.5f, 1.8f);
                }
                default -> { // telegraphed ring of bolts and a flash
                    triggerAnim("action", "special");
                    announce(l, Component.m_237115_("message.quavovia.kaigaku_final")
                            .m_130940_(ChatFormatting.DARK_PURPLE));
                    // The ring is computed inside the telegraph callback from m_20182_() at that
                    // moment, so it centres on where the boss stands when the telegraph ends, not
                    // where it started.
                    BossSkills.telegraph(this, m_20182_(), 6.5, 18, () -> {
                        for (int i = 0; i < 8; i++) {
                            // Eight bolts 45 degrees apart on a 4.5-block ring; the 6.5 burst
                            // radius reaches past the ring, so the bolts are visual and the burst
                            // does the damage.
                            double ang = Math.PI * 2 * i / 8;
                            Vec3 p = BossSkills.groundAt(this,
                                    m_20182_().m_82520_(Math.cos(ang) * 4.5, 0, Math.sin(ang) * 4.5));
                            boltFromSky(p);
                        }
                        SlashFx.flash(Bosses.sl(this), m_20182_(), 0.6, 20, -10477408, 6);
                        // Every burst victim takes the crack first and then a knock away from the
                        // boss.
                        BossSkills.burst(this, m_20182_(), 6.5, dmg(1.7), null, v -> {
                            crack(v);
                            Bosses.knock(this, v, 0.9, 0.4);
                        });
                        Bosses.sound(this, m_20182_(), SoundEvents.f_12090_, 1.2f, 0.9f);
                    });
                }
            }
        }
    }

    /* ------------------------------------------------------------------------ Hairo */

    public static class Hairo extends BossEntity {
        /**
         * Value of f_19797_ at which the Warwolf form ends; it starts at 0, so inWarwolf is false
         * until move 3 sets it.
         */
        private int warUntil;

        public Hairo(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.HAIRO; }
        @Override public int attackCount() { return 4; }

        /**
         * The form is on while f_19797_ is below warUntil; move 3 stores f_19797_ + 400, so it
         * lasts until the counter gains 400 more.
         */
        public boolean inWarwolf() { return this.f_19797_ < warUntil; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // The Warwolf move is only picked when not already in the form, so it cannot renew
            // itself while active.
            if (Bosses.low(this, 0.5f) && !inWarwolf() && f_19796_.m_188503_(2) == 0) return 3;
            // With fewer than two wolves counted by wolves(), a zero from m_188503_(3) sends him
            // to the summon move first.
            if (wolves() < 2 && f_19796_.m_188503_(3) == 0) return 1; // keep the pack topped up
            // Close targets (under 4.5) get the claw; farther ones split between the ground burst
            // and the claw on m_188499_().
            if (dist < 4.5) return 0;
            return f_19796_.m_188499_() ? 2 : 0;
        }

        /**
         * Counts ShadowWolfEntity instances in the bounding box grown by 24 on each side whose
         * isMaster returns true for this boss, so other bosses' wolves and distant wolves are
         * ignored.
         */
        public int wolves() {
            return m_9236_().m_6443_(ShadowWolfEntity.class, m_20191_().m_82400_(24),
                    w -> w.isMaster(this)).size();
        }

        /**
         * Keeps drawing the shadow effect at his feet each time secondTick runs while Warwolf
         * lasts; outside the form it does nothing.
         */
        @Override
        public void secondTick() {
            if (inWarwolf())
                SlashFx.shadow(Bosses.sl(this), m_20182_(), 0.7, 2.0, 10, false, 14);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            // Applied to claw reach and damage and to the burst's damage: in the form a claw
            // reaches 4.2 * 1.4 = 5.88 and deals dmg(1.4).
            float s = inWarwolf() ? 1.4f : 1f; // Warwolf scales damage and reach
            switch (a) {
                case 0 -> { // a double shadow claw
                    triggerAnim("action", "attack");
                    for (int i = 0; i < 2; i++) {
                        final int n = i;
                        // The same runnable serves both claws; n picks the -35 or 35 roll and the
                        // flip flag, so the second swing mirrors the first.
                        Runnable rd = () -> {
                            if (!m_6084_()) return;
                            // The second claw fires later and re-aims at m_5448_() when it is
                            // non-null, falling back to the cast-time direction d.
                            Vec3 dd = m_5448_() != null ? Bosses.dirTo(this, m_5448_()) : d;
                            SlashFx.shadowSlash(Bosses.sl(this), chest(), Bosses.yaw(dd), 0,
                                    n == 0 ? -35 : 35, 4 * s, 0.9, 70, 9, n == 1);
                            BossSkills.cone(this, dd, 4.2 * s, 70, dmg(1.0 * s), null, null);
                            Bosses.sound(this, chest(), SoundEvents.f_12317_, 1f, 0.6f);
                        };
                        // First claw runs at once, the second after a delay of 5.
                        if (i == 0) rd.run(); else FormScheduler.schedule(5, rd);
                    }
                }
                case 1 -> { // shadow wolves spring from his shadow
                    triggerAnim("action", "cast");
                    SlashFx.shadow(l, m_20182_(), 2.2, 1.6, 20, true, 18);
                    for (int i = 0; i < 3; i++) {
                        // m_20615_ may return null, and that wolf is skipped, so fewer than three
                        // can appear.
                        ShadowWolfEntity w = ModEntities.SHADOW_WOLF.get().m_20615_(m_9236_());
                        if (w == null) continue;
                        // Three wolves 120 degrees apart on a 1.5-block circle around the boss,
                        // each with a facing drawn from m_188501_().
                        double ang = Math.PI * 2 * i / 3;
                        w.m_7678_(m_20185_() + Math.cos(ang) * 1.5, m_20186_(),
                                m_20189_() + Math.sin(ang) * 1.5, f_19796_.m_188501_() * 360, 0);
                        // Each wolf is bound to this boss and the current target with dmg(0.5) and
                        // 600 before it is added to the level with m_7967_.
                        w.bindHostile(this, t, dmg(0.5), 600);
                        m_9236_().m_7967_(w);
                    }
                    Bosses.sound(this, m_20182_(), SoundEvents.f_12619_, 1.2f, 0.6f);
                }
                case 2 -> { // a telegraphed shadow burst under the foe
                    triggerAnim("action", "cast");
                    // The ground point is fixed at cast time, giving the foe the telegraph time of
                    // 12 to step out of the 2.4 radius.
                    Vec3 p = BossSkills.groundAt(this, t.m_20182_());
                    BossSkills.telegraph(this, p, 2.4, 12, () -> {
                        SlashFx.shadow(Bosses.sl(this), p, 2.4, 2.8, 18, false, 18);
                        BossSkills.burst(this, p, 2.4, dmg(1.3 * s), null,
                                v -> Bosses.knock(this, v, 0.1, 0.7));
                        Bosses.sound(this, p, SoundEvents.f_215750_, 0.5f, 1.4f);
                    });
                }
                default -> { // the Warwolf form
                    triggerAnim("action", "special");
                    // Sets the form deadline to match the 400 duration of both effects added next,
                    // so the buffs and inWarwolf end together.
                    warUntil = this.f_19797_ + 400;
                    m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1));
                    m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
                    SlashFx.shadow(l, m_20182_(), 1.6, 2.6, 30, true, 20);
                    announce(l, Component.m_237115_("message.quavovia.hairo_war")
                            .m_130940_(ChatFormatting.DARK_GRAY));
                    Bosses.sound(this, m_20182_(), SoundEvents.f_215769_, 0.6f, 1.3f);
                }
            }
        }
    }

    /* ----------------------------------------------------------------------- Slasher */

    public static class Slasher extends BossEntity {
        /**
         * SILVER is the default blade color; RED marks the accent stroke in each move, such as the
         * third dash or the centre fan line.
         */
        static final int SILVER = -2037505, RED = -2084800;

        public Slasher(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.SLASHER; }
        @Override public int attackCount() { return 4; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // A zero from m_188503_(3) while Bosses.low(this, 0.5f) holds gives the blink finale;
            // otherwise beyond 6 he dashes or fans lines, and within 6 he dashes or spins arcs.
            if (Bosses.low(this, 0.5f) && f_19796_.m_188503_(3) == 0) return 3;
            return dist > 6 ? (f_19796_.m_188499_() ? 0 : 1) : (f_19796_.m_188499_() ? 2 : 0);
        }

        /**
         * Places the boss dist away from t along the t-to-boss direction rotated by sideDeg, so
         * sideDeg 0 puts him back on his own side and 180 directly behind the foe.
         */
        void blink(LivingEntity t, double sideDeg, double dist) {
            Vec3 from = chest();
            Vec3 to = BossSkills.groundAt(this, t.m_20182_().m_82549_(
                    Bosses.rotY(Bosses.dirTo(t, this), sideDeg).m_82490_(dist)));
            // The bounding box is shifted by the move offset and tested with m_45756_ first; if
            // that fails he stays put, and the streak below still draws from the old to the
            // current chest.
            if (m_9236_().m_45756_(this, m_20191_().m_82383_(to.m_82546_(m_20182_())))) m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            SlashFx.streak(Bosses.sl(this), from, chest(), 0.6, SILVER, 6);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            switch (a) {
                case 0 -> { // three fast dashes
                    triggerAnim("action", "attack");
                    for (int i = 0; i < 3; i++) {
                        final int n = i;
                        Runnable p = () -> {
                            // Each dash re-targets m_5448_() when it is non-null and passes
                            // m_6084_(), otherwise it keeps the cast-time target t.
                            LivingEntity foe = m_5448_() != null && m_5448_().m_6084_() ? m_5448_() : t;
                            if (!m_6084_() || !foe.m_6084_()) return;
                            Vec3 fr = chest();
                            Vec3 dd = Bosses.dirTo(this, foe);
                            // The dash length is the current distance plus 2.5, so he runs through
                            // the foe and ends beyond it, setting up the next dash from the other
                            // side.
                            BossSkills.dash(this, dd, m_20270_(foe) + 2.5, 1.0, dmg(0.8), null, null);
                            // Only the third dash (n == 2) is streaked RED; arcs alternate a 30
                            // and -30 roll with the flip flag on odd dashes.
                            SlashFx.streak(Bosses.sl(this), fr, chest(), 0.9, n == 2 ? RED : SILVER, 7);
                            SlashFx.arc(Bosses.sl(this), chest(), Bosses.yaw(dd), 0, n % 2 == 0 ? 30 : -30,
                                    2.6, 0.6, 70, SILVER, 7, n % 2 == 1);
                            Bosses.sound(this, chest(), SoundEvents.f_12317_, 1f, 1.6f);
                        };
                        // Dashes at delays 0, 5 and 10.
                        if (i == 0) p.run(); else FormScheduler.schedule(i * 5, p);
                    }
                }
                case 1 -> { // a fan of three blade lines
                    triggerAnim("action", "attack");
                    for (int i = -1; i <= 1; i++) {
                        // Three lines at -20, 0 and 20 degrees from the foe direction, each 14
                        // long; the centre line's arc is RED.
                        Vec3 dd = Bosses.rotY(d, i * 20);
                        Vec3 start = chest();
                        Vec3 end = start.m_82549_(dd.m_82490_(14));
                        SlashFx.arc(l, start.m_82549_(dd.m_82490_(1)), Bosses.yaw(dd), 0, 90, 1.4, 0.5, 70,
                                i == 0 ? RED : SILVER, 12, false);
                        SlashFx.streak(l, start, end, 0.4, SILVER, 9);
                        // Each line is its own damage call, so a foe standing where lines overlap
                        // near the boss can be hit more than once.
                        BossSkills.line(this, start, dd, 14, 1.2, dmg(0.9), null, null);
                    }
                    Bosses.sound(this, chest(), SoundEvents.f_12317_, 1.3f, 1.9f);
                }
                case 2 -> { // three arcs around himself
                    triggerAnim("action", "special");
                    // Three arcs 120 degrees apart at pitches -20, 0 and 20, with the middle one
                    // RED; the burst of radius 3.8 matches the arc reach.
                    for (int i = 0; i < 3; i++)
                        SlashFx.arc(l, chest(), Bosses.yaw(d) + i * 120, 0, -20 + i * 20, 3.8, 0.7,
                                70, i == 1 ? RED : SILVER, 9, false);
                    BossSkills.burst(this, m_20182_(), 3.8, dmg(1.2), null, v -> Bosses.knock(this, v, 0.7, 0.3));
                    Bosses.sound(this, chest(), SoundEvents.f_12317_, 1.2f, 1.2f);
                }
                default -> { // blinks around the foe and carves the air
                    triggerAnim("action", "attack");
                    announce(l, Component.m_237115_("message.quavovia.slasher_final")
                            .m_130940_(ChatFormatting.RED));
                    // Six blinks at delays 0, 3, ..., 15 circle the foe at side angles 30, 90,
                    // ..., 330 degrees, 2.2 blocks out; arc pitch runs from -75 to 75 in steps of
                    // 30.
                    for (int i = 0; i < 6; i++) {
                        final int n = i;
                        Runnable c = () -> {
                            LivingEntity foe = m_5448_() != null && m_5448_().m_6084_() ? m_5448_() : t;
                            if (!m_6084_() || !foe.m_6084_()) return;
                            // Blink happens before the slash, so the arc and its yaw come from the
                            // new spot.
                            blink(foe, n * 60 + 30, 2.2);
                            SlashFx.arc(Bosses.sl(this), foe.m_20182_().m_82520_(0, 1, 0),
                                    Bosses.yaw(Bosses.dirTo(this, foe)), 0, n * 30 - 75, 1.8, 0.5, 80,
                                    n % 2 == 0 ? SILVER : RED, 6, n % 2 == 1);
                            // Small bursts of 1.8 at dmg(0.5) centred on the foe, six in all when
                            // every step runs.
                            BossSkills.burst(this, foe.m_20182_(), 1.8, dmg(0.5), null, null);
                            Bosses.sound(this, chest(), SoundEvents.f_12317_, 0.9f, 1.8f);
                        };
                        if (i == 0) c.run(); else FormScheduler.schedule(i * 3, c);
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------------ Kyogai */

    public static class Kyogai extends BossEntity {
        /**
         * Single packed color for every claw effect of this boss; the drum ring uses its own
         * inline value.
         */
        static final int CLAW = -1519456;

        public Kyogai(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.KYOGAI; }
        /**
         * Keeps him at 6; his claw waves reach 10, so he can hit from that distance.
         */
        @Override protected double preferredRange() { return 6; }
        @Override public int attackCount() { return 4; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            if (Bosses.low(this, 0.5f) && f_19796_.m_188503_(3) == 0) return 3;
            // Close foes (under 5) get the sideways drum or the quickening beats; farther ones get
            // the claw spread or the quickening beats.
            return dist < 5 ? (f_19796_.m_188499_() ? 1 : 2) : (f_19796_.m_188499_() ? 0 : 2);
        }

        /** One drum beat: a loud sound and a small shock ring. */
        void drum(float pitch) {
            // m_203334_() is called on SoundEvents.f_12208_ before it is passed to Bosses.sound;
            // pitch is the only thing that varies between beats.
            Bosses.sound(this, chest(), SoundEvents.f_12208_.m_203334_(), 2f, pitch);
            SlashFx.shock(Bosses.sl(this), chest().m_82520_(0, 0.2, 0), 1.2, 10, -4161472, 6);
        }

        /**
         * Draws the claw 2 ahead of the chest and a 10-long streak, and deals damage along the
         * same 10-long line of width 1.4, so visual and hitbox agree.
         */
        void clawWave(Vec3 d, float damage) {
            Vec3 from = chest();
            SlashFx.claw(Bosses.sl(this), from.m_82549_(d.m_82490_(2)), Bosses.yaw(d), 0, 90, 2.0, 1.2,
                    40, CLAW, 10, false);
            SlashFx.streak(Bosses.sl(this), from, from.m_82549_(d.m_82490_(10)), 1.2, CLAW, 8);
            BossSkills.line(this, from, d, 10, 1.4, damage, null, null);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            switch (a) {
                case 0 -> { // one beat, three claw waves in a spread
                    triggerAnim("action", "attack");
                    drum(0.8f);
                    for (int i = 0; i < 3; i++) {
                        final int n = i;
                        // Waves at delays 1, 5 and 9 with offsets -12, 0 and 12 degrees around d,
                        // which is fixed at cast time, so this spread does not track a moving foe.
                        FormScheduler.schedule(1 + n * 4, () -> {
                            if (m_6084_()) clawWave(Bosses.rotY(d, (n - 1) * 12), dmg(0.9));
                        });
                    }
                }
                case 1 -> { // a beat that throws everyone nearby sideways
                    triggerAnim("action", "special");
                    drum(0.6f);
                    BossSkills.burst(this, m_20182_(), 8, dmg(0.6), null, v -> {
                        Vec3 to = new Vec3(v.m_20185_() - m_20185_(), 0, v.m_20189_() - m_20189_());
                        // Rotating the boss-to-victim vector by 90 degrees gives a sideways shove
                        // instead of an outward one; when the victim stands almost exactly on the
                        // boss (vector near zero) a fixed +X vector is used so rotation and
                        // normalizing get a usable input.
                        Vec3 side = to.m_82556_() < 0.0001 ? new Vec3(1, 0, 0) : Bosses.rotY(to.m_82541_(), 90.0);
                        // Replaces velocity with 1.4 sideways plus 0.5 up; f_19864_ is set right
                        // after, as with every direct velocity change in this class.
                        v.m_20256_(side.m_82490_(1.4).m_82520_(0, 0.5, 0));
                        v.f_19864_ = true;
                        v.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0));
                    });
                    SlashFx.shockwave(l, m_20182_().m_82520_(0, 0.4, 0), 0, -90, 0, 8, 24, 180, 12, false);
                }
                case 2 -> { // four quickening beats, each a claw wave at the foe
                    triggerAnim("action", "attack");
                    for (int i = 0; i < 4; i++) {
                        final int n = i;
                        // Four beats at delays 0, 5, 10, 15, each pitched 0.1 higher (1.0 to 1.3),
                        // and each wave re-aims at the current foe with an offset of (m_188500_()
                        // - 0.5) * 30 degrees.
                        FormScheduler.schedule(n * 5, () -> {
                            if (!m_6084_()) return;
                            drum(1f + n * 0.1f);
                            LivingEntity foe = m_5448_() != null ? m_5448_() : t;
                            clawWave(Bosses.rotY(Bosses.dirTo(this, foe), (f_19796_.m_188500_() - 0.5) * 30), dmg(0.6));
                        });
                    }
                }
                default -> { // six beats, claw waves all around
                    triggerAnim("action", "special");
                    for (int i = 0; i < 6; i++) {
                        final int n = i;
                        // Six beats at delays 0 to 20 in steps of 4 send waves at 0, 60, ..., 300
                        // degrees from d, closing a full circle; pitch climbs from 0.7 to 1.1.
                        FormScheduler.schedule(n * 4, () -> {
                            if (!m_6084_()) return;
                            drum(0.7f + n * 0.08f);
                            clawWave(Bosses.rotY(d, n * 60), dmg(0.8));
                        });
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------------------- Spider clan */

    /** Spider Mother: pulling threads, spiderling summons and a web trap. */
    public static class SpiderMother extends BossEntity {
        public SpiderMother(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.SPIDER_MOTHER; }
        @Override protected double preferredRange() { return 7; }
        @Override public int attackCount() { return 3; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // Every pick goes through Bosses.choose with 3 and lastAttack; distance is not used.
            return Bosses.choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            switch (a) {
                case 0 -> { // a thread snatches the prey
                    triggerAnim("action", "cast");
                    Vec3 from = chest();
                    // The thread aims at 0.7 times t.m_20206_() above the target's m_20182_(), not
                    // at its feet.
                    Vec3 to = t.m_20182_().m_82520_(0, t.m_20206_() * 0.7, 0);
                    SlashFx.threads(l, from, to, 0.6, 4, 0, 0.1, -723724, 20);
                    // The line runs along the unnormalized to - from vector and is 0.5 longer than
                    // the gap, so it reaches just past the target; each hit pulls the victim in by
                    // 0.9 and slows it.
                    BossSkills.line(this, from, to.m_82546_(from), from.m_82554_(to) + 0.5, 0.8,
                            dmg(0.6), null, v -> {
                                Bosses.pull(this, v, 0.9);
                                Bosses.slow(v, 4, 40);
                            });
                    Bosses.sound(this, from, SoundEvents.f_12524_, 1f, 1.2f);
                }
                case 1 -> { // Spit Spiderlings
                    triggerAnim("action", "cast");
                    // Spawns 2 via the EntityType.f_20554_ factory within 2.0 of the boss, with t
                    // handed to BossSkills.summon.
                    BossSkills.summon(this, () -> EntityType.f_20554_.m_20615_(m_9236_()), 2, 2.0, t);
                    Bosses.sound(this, m_20182_(), SoundEvents.f_12432_, 1f, 0.8f);
                }
                default -> { // a web dropped onto the foe
                    triggerAnim("action", "cast");
                    Vec3 p = t.m_20182_();
                    // The web is drawn 3.5 above the foe and angled with -90, while damage and
                    // slow come from a 2.6 burst at the foe's feet read at cast time.
                    SlashFx.web(l, p.m_82520_(0, 3.5, 0), m_146908_(), -90, 2, 2.6, 10, 4, 3, true, -723724, 24);
                    BossSkills.burst(this, p, 2.6, dmg(0.8), null, v -> Bosses.slow(v, 5, 60));
                }
            }
        }
    }

    /** Spider Father: ground slams and a knockback cone. */
    public static class SpiderFather extends BossEntity {
        static final int EARTH = -5207456;

        public SpiderFather(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.SPIDER_FATHER; }
        @Override public int attackCount() { return 3; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // Distance alone decides the extremes: under 5 always slam in place, over 8 always the
            // leap slam, and between them Bosses.choose.
            return dist < 5 ? 0 : (dist > 8 ? 1 : Bosses.choose(this, 3, lastAttack));
        }

        /**
         * Shared slam: cracks reach r + 1, the shock ring 0.7 * r, and only the burst of radius r
         * deals damage, knocking victims 0.9 out and 0.6 up.
         */
        void slam(Vec3 g, double r, float dmg) {
            SlashFx.cracks(Bosses.sl(this), g, r + 1, 10, 40);
            SlashFx.shock(Bosses.sl(this), g.m_82520_(0, 0.6, 0), r * 0.7, 14, EARTH, 9);
            BossSkills.burst(this, g, r, dmg, null, v -> Bosses.knock(this, v, 0.9, 0.6));
            Bosses.sound(this, g, SoundEvents.f_11913_, 0.9f, 0.5f);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            Vec3 d = Bosses.dirTo(this, t);
            switch (a) {
                case 0 -> { // slam around himself
                    triggerAnim("action", "cast");
                    // Plays cast during the telegraph and switches to the attack animation only
                    // when the slam lands.
                    BossSkills.telegraph(this, m_20182_(), 4, 16, () -> {
                        triggerAnim("action", "attack");
                        slam(m_20182_(), 4, dmg(1.8));
                    });
                }
                case 1 -> { // lands on the foe's spot and slams
                    triggerAnim("action", "special");
                    // The landing spot is fixed at cast time, so a foe that leaves the radius-3
                    // telegraph in the 14 allowed avoids the slam.
                    Vec3 to = t.m_20182_();
                    BossSkills.telegraph(this, to, 3, 14, () -> {
                        // m_6021_ moves him onto the spot and f_19789_ is cleared before the slam,
                        // which then centres on that fixed spot.
                        m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
                        this.f_19789_ = 0;
                        slam(to, 3, dmg(1.5));
                    });
                }
                default -> { // a knockback cone
                    triggerAnim("action", "cast");
                    Bosses.sound(this, m_20182_(), SoundEvents.f_12363_, 1.5f, 0.6f);
                    BossSkills.cone(this, d, 7, 50, dmg(0.5), null, v -> {
                        Bosses.knock(this, v, 1, 0.3);
                        // Cone victims are knocked 1 out and 0.3 up and given the f_19613_ effect
                        // for 80.
                        v.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0));
                    });
                    SlashFx.shockwave(Bosses.sl(this), chest(), Bosses.yaw(d), 0, 0, 7, 18, 50, 10, false);
                }
            }
        }
    }

    /** Spider Son: a wall climber with acid, spiderlings and a biting dash. */
    public static class SpiderSon extends BossEntity {
        static final int ACID = -6627264;

        public SpiderSon(EntityType<? extends Monster> t, Level l) { super(t, l); }

        /**
         * Swaps in WallClimberNavigation so paths may go up walls rather than ground only.
         */
        @Override protected PathNavigation m_6037_(Level level) {
            return new WallClimberNavigation(this, level);
        }
        /**
         * m_6147_ reports f_19862_ directly, tying it to that field each time it is asked.
         */
        @Override public boolean m_6147_() { return this.f_19862_; }
        /**
         * m_142535_ always returns false for any fall distance and source.
         */
        @Override public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
        /**
         * Replaces the step sound with f_12435_ at volume 0.15.
         */
        @Override protected void m_7355_(BlockPos pos, BlockState state) {
            m_5496_(SoundEvents.f_12435_, 0.15f, 1.0f);
        }
        /**
         * For a state matching Blocks.f_50033_ the super call is skipped, so only other states
         * reach the base behaviour.
         */
        @Override public void m_7601_(BlockState state, Vec3 motion) {
            if (!state.m_60713_(Blocks.f_50033_)) super.m_7601_(state, motion);
        }
        @Override public BossKind kind() { return BossKind.SPIDER_SON; }
        @Override protected double preferredRange() { return 5; }
        @Override public int attackCount() { return 3; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // Within 3 he always bites (2); otherwise Bosses.choose is asked with 2 and
            // lastAttack.
            return dist < 3 ? 2 : Bosses.choose(this, 2, lastAttack);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            switch (a) {
                case 0 -> { // Spit Acid
                    triggerAnim("action", "cast");
                    Vec3 from = chest();
                    Vec3 to = t.m_20182_();
                    SlashFx.streak(l, from, to.m_82520_(0, 0.8, 0), 0.4, ACID, 8);
                    // Particles are sent through the level at 0.5 above the landing point (24 of
                    // them), using BossSkills.dust with 0x8AD030 and 1.6f.
                    l.m_8767_(BossSkills.dust(0x8AD030, 1.6f), to.f_82479_, to.f_82480_ + 0.5, to.f_82481_,
                            24, 0.8, 0.4, 0.8, 0);
                    BossSkills.burst(this, to, 2, dmg(0.9), null,
                            v -> v.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1)));
                    Bosses.sound(this, from, SoundEvents.f_12098_, 1.2f, 0.6f);
                }
                case 1 -> { // Summon Spiderlings
                    triggerAnim("action", "cast");
                    BossSkills.summon(this, () -> EntityType.f_20554_.m_20615_(m_9236_()), 3, 2, t);
                    Bosses.sound(this, m_20182_(), SoundEvents.f_12432_, 1f, 1.2f);
                }
                default -> { // a biting dash
                    triggerAnim("action", "attack");
                    Vec3 from = chest();
                    // A short 4-long dash; the bite effect is placed one unit ahead of the chest
                    // after the move, along a direction recomputed from the new position.
                    BossSkills.dash(this, Bosses.dirTo(this, t), 4, 1.0, dmg(1.1), null, v ->
                            v.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0)));
                    SlashFx.bite(l, chest().m_82549_(Bosses.dirTo(this, t)), 1.0, 8);
                    SlashFx.streak(l, from, chest(), 0.5, ACID, 5);
                    Bosses.sound(this, chest(), SoundEvents.f_12434_, 1f, 0.7f);
                }
            }
        }
    }

    /** Spider Sister: thread lances and a web trap. */
    public static class SpiderSister extends BossEntity {
        /**
         * The same packed color appears inline in the other spider classes for threads and webs.
         */
        static final int WHITE = -723724;

        public SpiderSister(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.SPIDER_SISTER; }
        @Override protected double preferredRange() { return 6; }
        @Override public int attackCount() { return 3; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // Like the mother, every pick goes through Bosses.choose with 3 and lastAttack.
            return Bosses.choose(this, 3, lastAttack);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            switch (a) {
                case 0 -> { // a lance of threads
                    triggerAnim("action", "attack");
                    Vec3 from = chest();
                    Vec3 to = from.m_82549_(d.m_82490_(10));
                    // The thread visual spans the same 10 as the damage line, but the line's 0.9
                    // width is what decides hits.
                    SlashFx.threads(l, from, to, 1.6, 4, 90, 0.05, WHITE, 9);
                    BossSkills.line(this, from, d, 10, 0.9, dmg(1.0), null, null);
                    Bosses.sound(this, from, SoundEvents.f_12524_, 1f, 1.5f);
                }
                case 1 -> { // a web trap on the foe
                    triggerAnim("action", "cast");
                    Vec3 p = t.m_20182_();
                    // The web is drawn 1 above the foe's cast-time spot, and the burst of 1.8
                    // there adds a slow plus f_19614_ for 80 at amplifier 1.
                    SlashFx.web(l, p.m_82520_(0, 1, 0), m_146908_(), 0, 6, 1.2, 8, 3, 0, true, WHITE, 40);
                    BossSkills.burst(this, p, 1.8, dmg(0.6), null, v -> {
                        Bosses.slow(v, 5, 60);
                        v.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
                    });
                    Bosses.sound(this, p, SoundEvents.f_12432_, 1f, 1.4f);
                }
                default -> { // a fan of three threads
                    triggerAnim("action", "attack");
                    for (int i = -1; i <= 1; i++) {
                        // Three 9-long threads at -25, 0 and 25 degrees, each with its own line
                        // call, so overlapping lines near the boss can each hit.
                        Vec3 dd = Bosses.rotY(d, i * 25);
                        Vec3 from = chest();
                        SlashFx.threads(l, from, from.m_82549_(dd.m_82490_(9)), 0.8, 2, 0, 0.05, WHITE, 8);
                        BossSkills.line(this, from, dd, 9, 0.8, dmg(0.7), null, null);
                    }
                    Bosses.sound(this, chest(), SoundEvents.f_12524_, 1f, 1.2f);
                }
            }
        }
    }

    /* ---------------------------------------------------------------------- Susamaru */

    public static class Susamaru extends BossEntity {
        public Susamaru(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.SUSAMARU; }
        @Override protected double preferredRange() { return 8; }
        @Override public int attackCount() { return 4; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // When Bosses.low(this, 0.5f) holds and m_188503_(3) gives zero, the six-ball move (2)
            // is used; under 3.5 she always throws point-blank (3); else Bosses.choose picks
            // between the first two.
            if (Bosses.low(this, 0.5f) && f_19796_.m_188503_(3) == 0) return 2;
            if (dist < 3.5) return 3;
            return Bosses.choose(this, 2, lastAttack);
        }

        /**
         * Launch point for normal throws: 0.85 of m_20206_() above m_20182_().
         */
        Vec3 hand() { return m_20182_().m_82520_(0, m_20206_() * 0.85, 0); }

        /** Throws a ball from {@code from} to {@code to}; it bursts and knocks back on arrival. */
        void ball(Vec3 from, Vec3 to, double height, double bulge, float damage, double knock) {
            // The scheduling delay scales with the distance from from to to, times 1.4, clamped to
            // 5..18: 10 blocks gives 14, 2 blocks gives 5, 20 blocks gives 18.
            int travel = (int) Math.max(5.0, Math.min(18.0, from.m_82554_(to) * 1.4));
            // The ball visual lives travel + 6, so it is still shown when the impact step runs at
            // travel.
            SlashFx.temari(Bosses.sl(this), from, to, 0.42, height, bulge, travel + 6);
            Bosses.sound(this, from, SoundEvents.f_12473_, 1.4f, 0.5f);
            FormScheduler.schedule(travel, () -> {
                // The impact step is dropped when m_6084_() is false by then, so a thrown ball
                // never detonates in that state.
                if (!m_6084_()) return;
                ServerLevel l = Bosses.sl(this);
                SlashFx.shock(l, to, 1.3, 12, -38256, 8);
                l.m_8767_(ParticleTypes.f_123759_, to.f_82479_, to.f_82480_, to.f_82481_, 8, 0.4, 0.2, 0.4, 0.02);
                Bosses.sound(this, to, SoundEvents.f_12387_, 1.4f, 0.6f);
                BossSkills.burst(this, to, 1.9, damage, null, v -> {
                    // Knock points horizontally from the impact point to the victim; with the
                    // victim almost on that point, the vector from the start and impact points is
                    // used instead.
                    Vec3 k = new Vec3(v.m_20185_() - to.f_82479_, 0, v.m_20189_() - to.f_82481_);
                    k = k.m_82556_() < 0.0001 ? from.m_82546_(to).m_82542_(-1, 0, -1) : k;
                    // Normalized only when non-zero; a zero vector stays zero, leaving just the
                    // 0.35 lift.
                    if (k.m_82556_() > 0.0001) k = k.m_82541_();
                    v.m_20256_(k.m_82490_(knock).m_82520_(0, 0.35, 0));
                    v.f_19864_ = true;
                });
            });
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            // Aim is 0.4 above the foe's cast-time position; only the three-throw move re-reads
            // the foe per throw.
            Vec3 aim = t.m_20182_().m_82520_(0, 0.4, 0);
            switch (a) {
                case 0 -> { // a single throw
                    triggerAnim("action", "attack");
                    ball(hand(), aim, 1.0, 0.0, dmg(1.2), 1.1);
                }
                case 1 -> { // three curving throws
                    triggerAnim("action", "cast");
                    for (int i = 0; i < 3; i++) {
                        final int n = i;
                        FormScheduler.schedule(n * 6, () -> {
                            if (!m_6084_()) return;
                            LivingEntity foe = m_5448_() != null ? m_5448_() : t;
                            // Throws at delays 0, 6 and 12, with heights 2, 3 and 4 and bulges
                            // -2.5, 0 and 2.5, so the three curve on different paths.
                            ball(hand(), foe.m_20182_().m_82520_(0, 0.4, 0), 2.0 + n, (n - 1) * 2.5, dmg(0.7), 0.6);
                        });
                    }
                }
                case 2 -> { // six balls converge on the foe from a ring
                    triggerAnim("action", "special");
                    announce(Bosses.sl(this), Component.m_237115_("message.quavovia.susamaru_six")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                    for (int i = 0; i < 6; i++) {
                        // Six start points 60 degrees apart on a ring of radius 6 around aim,
                        // raised 3, with bulge alternating 2 and -2 so neighbours curve opposite
                        // ways.
                        Vec3 off = Bosses.rotY(new Vec3(0, 0, 6), i * 60);
                        Vec3 from = aim.m_82549_(off).m_82520_(0, 3, 0);
                        // All six share one distance to aim, so they get the same delay and hit
                        // together, each with a small dmg(0.5) burst.
                        ball(from, aim, 1.5, i % 2 == 0 ? 2.0 : -2.0, dmg(0.5), 0.3);
                    }
                }
                default -> { // a low, hard point-blank throw
                    triggerAnim("action", "attack");
                    Vec3 d = Bosses.dirTo(this, t);
                    // Starts 0.8 ahead of the boss and lands 0.5 past the aim point at height 0.4,
                    // a flat short throw with the biggest knock of 1.8.
                    ball(m_20182_().m_82549_(d.m_82490_(0.8)).m_82520_(0, 0.3, 0),
                            aim.m_82549_(d.m_82490_(0.5)), 0.4, 0.0, dmg(1.0), 1.8);
                }
            }
        }
    }

    /* ------------------------------------------------------------------------ Yahaba */

    public static class Yahaba extends BossEntity {
        /**
         * Single packed color for this boss; none of his calls below reference it.
         */
        static final int RED = -54726;

        public Yahaba(EntityType<? extends Monster> t, Level l) { super(t, l); }
        @Override public BossKind kind() { return BossKind.YAHABA; }
        @Override protected double preferredRange() { return 8; }
        @Override public int attackCount() { return 4; }

        @Override
        protected int chooseAttack(LivingEntity target, double dist) {
            // A foe under 3.5 gets the overhead slam (2) or the shove (0); farther foes go to
            // Bosses.choose over 4.
            if (dist < 3.5) return f_19796_.m_188499_() ? 2 : 0;
            return Bosses.choose(this, 4, lastAttack);
        }

        @Override
        public void performAttack(int a, LivingEntity t) {
            ServerLevel l = Bosses.sl(this);
            Vec3 d = Bosses.dirTo(this, t);
            // at is the foe's cast-time position; every delayed hit lands there, so stepping out
            // before the delay ends avoids it.
            Vec3 at = t.m_20182_();
            switch (a) {
                case 0 -> { // arrows shove the foe away from him
                    triggerAnim("action", "cast");
                    // The arrow visual runs from 1.5 short of the foe (toward the boss) to 4
                    // beyond it, at height 1, showing the push direction.
                    SlashFx.arrows(l, at.m_82520_(0, 1, 0).m_82546_(d.m_82490_(1.5)),
                            at.m_82520_(0, 1, 0).m_82549_(d.m_82490_(4)), 0.9, 4, 16);
                    Bosses.sound(this, chest(), SoundEvents.f_11862_, 1f, 1.6f);
                    FormScheduler.schedule(6, () -> {
                        if (!m_6084_()) return;
                        BossSkills.burst(this, at.m_82520_(0, 0.6, 0), 1.8, dmg(0.9), null, v -> {
                            // Victims get velocity along d at 2.2 plus 0.35 up, pushed directly
                            // away from the boss regardless of where they stand in the burst.
                            v.m_20256_(d.m_82490_(2.2).m_82520_(0, 0.35, 0));
                            v.f_19864_ = true;
                        });
                        Bosses.sound(this, at, SoundEvents.f_12314_, 1.4f, 0.6f);
                    });
                }
                case 1 -> { // arrows from above slam the foe down
                    triggerAnim("action", "special");
                    SlashFx.arrows(l, at.m_82520_(0, 4.5, 0), at.m_82520_(0, 0.2, 0), 1.2, 3, 16);
                    Bosses.sound(this, chest(), SoundEvents.f_11862_, 1f, 1.2f);
                    FormScheduler.schedule(8, () -> {
                        if (!m_6084_()) return;
                        BossSkills.burst(this, at.m_82520_(0, 0.6, 0), 2.0, dmg(1.1), null, v -> {
                            // Sets velocity straight down at 1.6 and adds the f_19597_ effect for
                            // 50 at amplifier 3.
                            v.m_20334_(0, -1.6, 0);
                            v.f_19864_ = true;
                            v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 3));
                        });
                        SlashFx.cracks(l, at.m_82520_(0, 0.05, 0), 2.2, 8, 20);
                        Bosses.sound(this, at, SoundEvents.f_11668_, 1f, 0.6f);
                    });
                }
                case 2 -> { // arrows in eight directions push everyone outward
                    triggerAnim("action", "special");
                    for (int i = 0; i < 8; i++) {
                        // Eight arrows 45 degrees apart from 0.8 to 5.5 out; the burst after 4
                        // uses the same 5.5 radius.
                        Vec3 o = Bosses.rotY(new Vec3(0, 0, 1), i * 45);
                        SlashFx.arrows(l, chest().m_82549_(o.m_82490_(0.8)), chest().m_82549_(o.m_82490_(5.5)), 0.8, 2, 14);
                    }
                    Bosses.sound(this, chest(), SoundEvents.f_11862_, 1.2f, 1f);
                    FormScheduler.schedule(4, () -> {
                        if (!m_6084_()) return;
                        BossSkills.burst(this, m_20182_().m_82520_(0, 0.8, 0), 5.5, dmg(0.7), null, v -> {
                            // Push is horizontal from the boss to each victim, normalized when
                            // non-zero, so a victim on his exact spot only gets the 0.4 lift.
                            Vec3 k = new Vec3(v.m_20185_() - m_20185_(), 0, v.m_20189_() - m_20189_());
                            if (k.m_82556_() > 0.0001) k = k.m_82541_();
                            v.m_20256_(k.m_82490_(1.6).m_82520_(0, 0.4, 0));
                            v.f_19864_ = true;
                        });
                    });
                }
                default -> { // three arrow lines at the foe
                    triggerAnim("action", "attack");
                    for (int i = 0; i < 3; i++) {
                        final int n = i;
                        // Three lines at delays 0, 5 and 10 with offsets -8, 0 and 8 degrees, each
                        // re-aimed at m_5448_() when it is non-null.
                        FormScheduler.schedule(n * 5, () -> {
                            if (!m_6084_()) return;
                            LivingEntity foe = m_5448_() != null ? m_5448_() : t;
                            Vec3 dd = Bosses.rotY(Bosses.dirTo(this, foe), (n - 1) * 8);
                            Vec3 from = chest();
                            SlashFx.arrows(Bosses.sl(this), from, from.m_82549_(dd.m_82490_(14)), 0.7, 5, 10);
                            Bosses.sound(this, from, SoundEvents.f_11687_, 1f, 0.8f);
                            // Each hit pushes the victim along that line's own direction at 1.2,
                            // so the three shots drive the foe slightly differently.
                            BossSkills.line(this, from, dd, 14, 1.3, dmg(0.7), null, v -> {
                                v.m_20256_(dd.m_82490_(1.2).m_82520_(0, 0.2, 0));
                                v.f_19864_ = true;
                            });
                        });
                    }
                }
            }
        }
    }
}
