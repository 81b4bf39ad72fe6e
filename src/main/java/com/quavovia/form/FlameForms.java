/*
 * Maps a form number to one of six flame attacks and runs it for a server-side player. Most
 * attacks read the player's flattened look from FormExecutor and draw shapes through SlashFx. They
 * deal damage through FormExecutor.hit or hitLine, always passing BR. Several attacks split their
 * work across FormScheduler callbacks, which re-read the player's level and position when they
 * run. The outer callbacks return early if m_6084_ is false. Dash forms move the player with
 * ThunderForms.dashMove and use the returned end point for effects and hit lines, and embers and
 * roar add shared particles and sound.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Flame Breathing — gold, flame and crimson fire effects. */
public final class FlameForms {

    /**
     * Colour values handed to SlashFx.flameArc and SlashFx.flash; GOLD and CRIMSON are paired as
     * the two layers of most cuts, and FLAME marks leap, shockwave and charge effects.
     */
    public static final int GOLD = 0xFFFFB020;
    public static final int FLAME = 0xFFFF6A10;
    public static final int CRIMSON = 0xFFE0300A;

    /**
     * Passed with every FormExecutor.hit and hitLine call in this class.
     */
    private static final Breathing BR = Breathing.FLAME;

    /**
     * Returns false with no side effects for any number other than 1–5 and 9, so numbers 6–8 also
     * reach default; the caller can tell an unhandled form from one that ran.
     */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        switch (def.number()) {
            case 1 -> unknowingFire(p, def, damage);
            case 2 -> risingSun(p, def, damage);
            case 3 -> blazingUniverse(p, def, damage);
            case 4 -> bloomingWave(p, def, damage);
            case 5 -> flameTiger(p, def, damage);
            case 9 -> rengoku(p, def, damage);
            default -> { return false; }
        }
        return true;
    }

    /** Unknowing Fire — dash with a sweeping fire crescent. */
    private static void unknowingFire(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 off = new Vec3(0, 1, 0);
        Vec3 start = p.m_20182_();
        // start is captured before dashMove moves the player, and the returned end point is used,
        // so the trail and hit line span the whole dash.
        Vec3 end = ThunderForms.dashMove(p, flat, def.a());
        // f_19789_ is zeroed right after moving the player, the same step rengoku and
        // blazingUniverse take.
        p.f_19789_ = 0;

        SlashFx.blaze(level, start.m_82520_(0, 0.6, 0), 1.6, 14, 12);
        SlashFx.inferno(level, start.m_82549_(off), end.m_82549_(off), 0.8, 22, 16);
        float yaw = SlashFx.yawOf(flat);
        SlashFx.flameArc(level, end.m_82549_(off).m_82546_(flat.m_82490_(2.2)), yaw,
                0, -12, 3.0, 1.2, 75, GOLD, 13, p.m_217043_().m_188499_());
        SlashFx.blaze(level, end.m_82549_(off).m_82549_(flat.m_82490_(1.2)), 2.0, 18, 14);

        // The hit line runs 1.5 × flat past the dash end, so targets just ahead of the landing
        // spot are included.
        FormExecutor.hitLine(p, BR, start.m_82549_(off), end.m_82549_(off).m_82549_(flat.m_82490_(1.5)), def.b(), damage);
        embers(level, start, end, 24);
        roar(level, end, 1f, 1f);
    }

    /** Rising Sun — vertical sun blade that lifts targets straight up. */
    private static void risingSun(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        float yaw = SlashFx.yawOf(flat);
        // The centre is 1.4 up and 1.4 ahead along flat; both arcs and the target sphere use it.
        Vec3 c = p.m_20182_().m_82520_(0, 1.4, 0).m_82549_(flat.m_82490_(1.4));

        // Two vertical cuts, a larger gold one and a smaller crimson one.
        SlashFx.flameArc(level, c, yaw, 0, 90, def.a(), 1.3, 165, GOLD, 16, false);
        SlashFx.flameArc(level, c, yaw, 0, 90, def.a() * 0.78, 0.6, 140, CRIMSON, 13, false);
        SlashFx.blaze(level, c.m_82520_(0, def.a() * 0.9, 0), 1.5, 12, 12);

        // Radius def.a() + 0.6 slightly exceeds the larger arc's def.a(); def.a() = 3 gives 3.6.
        for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a() + 0.6)) {
            FormExecutor.hit(p, BR, e, damage);
            // Adds 0.75 to the y component of the m_20184_ vector and writes it back with
            // m_20256_, then sets f_19864_; every push on a target in this class uses this pair of
            // steps.
            e.m_20256_(e.m_20184_().m_82520_(0, 0.75, 0));
            e.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 30, def.a() * 0.4, def.a() * 0.5, 0.3, 0.05);
        roar(level, c, 0.9f, 1.2f);
    }

    /** Blazing Universe — leap followed by a downward arc and ground shockwave. */
    private static void blazingUniverse(ServerPlayer p, FormDef def, float damage) {
        ServerLevel world = p.m_284548_();
        Vec3 dir = FormExecutor.flatLook(p);
        // The player's vector is replaced with 0.3 × flat horizontally and 0.6 vertically before
        // the delayed slash.
        p.m_20334_(dir.f_82479_ * 0.3, 0.6, dir.f_82481_ * 0.3);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // Leap wind
        SlashFx.flameArc(world, p.m_20182_().m_82520_(0, 1.2, 0), SlashFx.yawOf(dir), 0, 90, 1.8, 0.6, 60, FLAME, 8, false);
        // The slash runs 4 later, and position and look are re-read inside, so the arcs follow
        // wherever the leap has carried the player.
        FormScheduler.schedule(4, () -> {
            if (!p.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            Vec3 flat = FormExecutor.flatLook(p);
            float yaw = SlashFx.yawOf(flat);
            Vec3 c = p.m_20182_().m_82520_(0, 1.6, 0).m_82549_(flat.m_82490_(0.6));
            SlashFx.flameArc(level, c, yaw, 0, 90, def.a(), 2.2, 85, GOLD, 18, true);
            SlashFx.flameArc(level, c, yaw, 0, 90, def.a() * 0.8, 1.2, 75, CRIMSON, 15, true);
            // Delayed ground shockwave ahead of the player
            Vec3 g = p.m_20182_().m_82549_(flat.m_82490_(def.a() * 0.75));
            // This inner callback only draws particles and plays sound at g, with no m_6084_
            // check.
            FormScheduler.schedule(2, () -> {
                ServerLevel lv = p.m_284548_();
                SlashFx.blaze(lv, g.m_82520_(0, 0.4, 0), 3.0, 28, 18);
                SlashFx.flameArc(lv, g.m_82520_(0, 0.15, 0), yaw, -90, 0, 3.2, 0.9, 180, FLAME, 14, false);
                SlashFx.flash(lv, g, 0.22, 12.0, FLAME, 6);
                lv.m_8767_(ParticleTypes.f_123756_, g.f_82479_, g.f_82480_ + 0.3, g.f_82481_, 14, 1.2, 0.2, 1.2, 0.0);
                lv.m_8767_(ParticleTypes.f_123755_, g.f_82479_, g.f_82480_ + 0.5, g.f_82481_, 10, 1.4, 0.3, 1.4, 0.02);
                lv.m_6263_(null, g.f_82479_, g.f_82480_, g.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.2f);
            });
            // Direct arc hits plus the weaker shockwave hits
            for (LivingEntity e : BasicAttack.arcTargets(p, p.m_20182_().m_82520_(0, 1.0, 0), flat, def.a() + 0.5, def.b())) {
                // Arc hits use the player's position and flat at this moment. The shockwave hits
                // below are dealt now at 40% damage even though their effects show 2 later. A
                // target inside both areas is hit twice.
                FormExecutor.hit(p, BR, e, damage);
            }
            for (LivingEntity e : FormExecutor.targetsAround(p, g.m_82520_(0, 0.8, 0), 2.6)) {
                FormExecutor.hit(p, BR, e, damage * 0.4f);
            }
            roar(level, c, 1.1f, 0.9f);
        });
    }

    /** Blooming Flame Undulation — arcs that destroy projectiles, with a resistance window. */
    private static void bloomingWave(ServerPlayer p, FormDef def, float damage) {
        // The effect covers every scheduled wave plus 4. For example, 4 hits at interval 5 gives
        // 20 + 4 = 24, while the last wave is scheduled at 15.
        int ticks = def.hits() * def.interval();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks + 4, 1, false, false, true));

        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Wave i is scheduled at i × interval, so wave 0 gets delay 0.
            FormScheduler.schedule(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
                // Each wave adds 75 per index to the m_146908_ value and grows its radius by 6% of
                // def.a(). With def.a() = 4, wave 2 uses 4 × 1.02 = 4.08.
                float yaw = p.m_146908_() + k * 75;
                double r = def.a() * (0.9 + 0.06 * k);

                // Even waves pass true as the last flameArc argument and use CRIMSON for the upper
                // arc; odd waves pass false and use FLAME.
                SlashFx.flameArc(level, c.m_82520_(0, -0.3, 0), yaw, 0, 18, r, 1.5, 180, GOLD, 13, k % 2 == 0);
                SlashFx.flameArc(level, c.m_82520_(0, 0.6, 0), yaw + 120, 0, -26, r * 0.8, 1.1, 180, k % 2 == 0 ? CRIMSON : FLAME, 12, k % 2 == 0);
                if (k == 0) SlashFx.blaze(level, c, 2.2, 20, 14);

                // Eat projectiles in range
                for (Projectile pr : level.m_6443_(Projectile.class,
                        new AABB(c, c).m_82400_(r), x -> x.m_19749_() != p)) {
                    // Covers each projectile in a box built from c and expanded by r with
                    // m_82400_, skipping those whose m_19749_ returns p; each gets a small blaze
                    // and is then passed to m_146870_.
                    SlashFx.blaze(level, pr.m_20182_(), 0.6, 6, 8);
                    pr.m_146870_();
                }
                for (LivingEntity e : FormExecutor.targetsAround(p, c, r)) {
                    FormExecutor.hit(p, BR, e, damage);
                    Vec3 away = e.m_20182_().m_82546_(p.m_20182_());
                    // If the flattened offset's m_82556_ value is under 1e-4, for example a target
                    // standing on the player, flatLook is used, so the push always has a
                    // direction.
                    away = new Vec3(away.f_82479_, 0, away.f_82481_).m_82556_() < 1e-4 ? FormExecutor.flatLook(p) : new Vec3(away.f_82479_, 0, away.f_82481_).m_82541_();
                    // Adds 0.3 × the away direction horizontally and 0.15 upward to the target's
                    // current vector.
                    e.m_20256_(e.m_20184_().m_82520_(away.f_82479_ * 0.3, 0.15, away.f_82481_ * 0.3));
                    e.f_19864_ = true;
                }
                level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 20, r * 0.5, 0.5, r * 0.5, 0.03);
                // Pitch rises 0.08 per wave: 0.9, 0.98, 1.06 and so on.
                roar(level, c, 0.8f, 0.9f + k * 0.08f);
            });
        }
    }

    /** Flame Tiger — triple cut with a charging tiger body. */
    private static void flameTiger(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 look = p.m_20154_();
        Vec3 chest = p.m_20182_().m_82520_(0, 1.3, 0);
        // The end point is def.a() from the chest along look. Before m_82541_ and scaling, look's
        // vertical part is clamped to between -0.3 and 0.3, so a steep look still gives a mostly
        // forward line.
        Vec3 to = chest.m_82549_(new Vec3(look.f_82479_, Math.max(-0.3, Math.min(0.3, look.f_82480_)), look.f_82481_).m_82541_().m_82490_(def.a()));

        SlashFx.tiger(level, chest.m_82549_(flat.m_82490_(0.8)), to, 1.6, 26);
        float yaw = SlashFx.yawOf(flat);
        SlashFx.flameArc(level, chest.m_82546_(flat.m_82490_(0.5)), yaw, 0, 35, 3.4, 1.6, 85, GOLD, 14, false);
        SlashFx.flameArc(level, chest.m_82546_(flat.m_82490_(0.5)), yaw, 0, -35, 3.0, 1.2, 80, CRIMSON, 13, true);
        level.m_6263_(null, chest.f_82479_, chest.f_82480_, chest.f_82481_, SoundEvents.f_12363_, SoundSource.PLAYERS, 1f, 1.1f);

        // Shared by the immediate sweep below and the three scheduled segments. Each entity UUID
        // is therefore damaged at most once per use of this form, and the sweep claims its targets
        // first.
        Set<UUID> struck = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            final int k = i;
            // Segment k runs at delay 1, 4 or 7 and covers fraction k/3 to (k+1)/3 of chest→to.
            // For example, k = 1 spans the second third.
            FormScheduler.schedule(1 + i * 3, () -> {
                if (!p.m_6084_()) return;
                ServerLevel lv = p.m_284548_();
                double t0 = k / 3.0, t1 = (k + 1) / 3.0;
                Vec3 a = chest.m_82549_(to.m_82546_(chest).m_82490_(t0));
                Vec3 b = chest.m_82549_(to.m_82546_(chest).m_82490_(t1));
                // The box spans the segment's two end points, padded by def.b() + 1.0 on every
                // side.
                AABB box = new AABB(a, b).m_82400_(def.b() + 1.0);
                for (LivingEntity e : lv.m_6443_(LivingEntity.class, box, e -> FormExecutor.isValidTarget(p, e))) {
                    if (struck.add(e.m_20148_())) {
                        FormExecutor.hit(p, BR, e, damage);
                        SlashFx.blaze(lv, e.m_20182_().m_82520_(0, e.m_20206_() * 0.6, 0), 1.8, 16, 14);
                    }
                }
                // Only the last segment adds the burst and sound at to.
                if (k == 2) {
                    SlashFx.blaze(lv, to, 2.6, 24, 16);
                    lv.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.5f, 1.3f);
                }
            });
        }
        // A close sweep 1.5 ahead with radius 2.2 hits at once, before any segment runs.
        for (LivingEntity e : FormExecutor.targetsAround(p, chest.m_82549_(flat.m_82490_(1.5)), 2.2)) {
            if (struck.add(e.m_20148_())) FormExecutor.hit(p, BR, e, damage);
        }
        embers(level, chest, to, 20);
    }

    /** Rengoku — charge, dash with three cascading arcs and a finishing eruption. */
    private static void rengoku(ServerPlayer p, FormDef def, float damage) {
        ServerLevel world = p.m_284548_();
        Vec3 feet = p.m_20182_();

        // The effect lasts 6 with amplifier 5, just past the 5 delay before the dash.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 5, false, false, false));
        SlashFx.flameArc(world, feet.m_82520_(0, 0.2, 0), p.m_146908_(), -90, 0, 1.8, 0.8, 180, FLAME, 8, false);
        SlashFx.blaze(world, feet.m_82520_(0, 0.8, 0), 1.6, 18, 8);
        world.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, 1f, 0.6f);
        world.m_6263_(null, feet.f_82479_, feet.f_82480_, feet.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 1f, 0.5f);

        FormScheduler.schedule(5, () -> {
            if (!p.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            Vec3 flat = FormExecutor.flatLook(p);
            Vec3 off = new Vec3(0, 1, 0);
            Vec3 start = p.m_20182_();
            Vec3 end = ThunderForms.dashMove(p, flat, def.a());
            p.f_19789_ = 0;
            float yaw = SlashFx.yawOf(flat);

            // Inferno trail along the dash
            SlashFx.inferno(level, start.m_82549_(off), end.m_82549_(off).m_82549_(flat.m_82490_(2.0)), 1.7, 56, 30);
            SlashFx.flash(level, end, 0.45, 24.0, FLAME, 9);

            // Three arcs cascading along the dash
            double len = end.m_82546_(start).m_82553_();
            // len is the distance dashMove actually covered, so the arcs sit at 1/4, 1/2 and 3/4
            // of it even when the dash is shorter than def.a(). i = 2 uses GOLD with true; i = 1
            // and 3 use CRIMSON with false.
            for (int i = 1; i <= 3; i++) {
                Vec3 at = start.m_82549_(flat.m_82490_(len * i / 4.0)).m_82549_(off);
                SlashFx.flameArc(level, at, yaw + 90, 0, 90, 2.2, 0.8, 180, i % 2 == 0 ? GOLD : CRIMSON, 16, i % 2 == 0);
            }
            // Finishing cuts
            SlashFx.flameArc(level, end.m_82549_(off).m_82546_(flat.m_82490_(1.5)), yaw, 0, -20, 4.2, 2.0, 95, GOLD, 18, false);
            SlashFx.flameArc(level, end.m_82549_(off).m_82546_(flat.m_82490_(1.5)), yaw, 0, 25, 3.8, 1.4, 85, CRIMSON, 16, true);
            SlashFx.blaze(level, end.m_82549_(off).m_82549_(flat.m_82490_(1.5)), 3.4, 34, 20);

            // The hit line reaches 2.0 past end. The eruption sphere below, 1.0 ahead of end with
            // radius 3.5, adds a 50% hit and a push of 0.9 × flat plus 0.5 up, so a target inside
            // both takes both hits.
            FormExecutor.hitLine(p, BR, start.m_82549_(off), end.m_82549_(off).m_82549_(flat.m_82490_(2.0)), def.b(), damage);
            for (LivingEntity e : FormExecutor.targetsAround(p, end.m_82549_(off).m_82549_(flat.m_82490_(1.0)), 3.5)) {
                FormExecutor.hit(p, BR, e, damage * 0.5f);
                e.m_20256_(e.m_20184_().m_82520_(flat.f_82479_ * 0.9, 0.5, flat.f_82481_ * 0.9));
                e.f_19864_ = true;
            }
            embers(level, start, end, 40);
            level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_ + 1, end.f_82481_, 16, 1.5, 0.6, 1.5, 0.03);
            level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_ + 1, end.f_82481_, 2, 0.6, 0.4, 0.6, 0.0);
            level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.8f);
            level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12363_, SoundSource.PLAYERS, 0.8f, 0.7f);
            level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2f, 0.7f);
        });
    }

    /** Ember/heat shower along a dash path. */
    private static void embers(ServerLevel level, Vec3 from, Vec3 to, int count) {
        // Particles centre on the midpoint raised 1.0. The horizontal spread is 35% of the path's
        // x and z extent plus 0.3, so a 10-long dash along x gives 3.8 on x and 0.3 on z.
        Vec3 mid = from.m_82549_(to).m_82490_(0.5);
        Vec3 span = to.m_82546_(from);
        level.m_8767_(ParticleTypes.f_123744_, mid.f_82479_, mid.f_82480_ + 1.0, mid.f_82481_, count,
                Math.abs(span.f_82479_) * 0.35 + 0.3, 0.5, Math.abs(span.f_82481_) * 0.35 + 0.3, 0.04);
        // The second count is count / 6 but at least 2: 24 gives 4, and 8 gives 2.
        level.m_8767_(ParticleTypes.f_123756_, mid.f_82479_, mid.f_82480_ + 1.0, mid.f_82481_, Math.max(2, count / 6),
                Math.abs(span.f_82479_) * 0.3 + 0.3, 0.3, Math.abs(span.f_82481_) * 0.3 + 0.3, 0.0);
    }

    private static void roar(ServerLevel level, Vec3 at, float volume, float pitch) {
        // Plays two sounds at one point, the second at 70% of the volume and 80% of the pitch.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11705_, SoundSource.PLAYERS, volume * 0.7f, pitch * 0.8f);
    }

    /**
     * Only the static methods are used, so no instance is created.
     */
    private FlameForms() {
    }
}
