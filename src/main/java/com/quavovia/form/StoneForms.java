/*
 * Runs the Stone Breathing forms: perform picks one of five attacks by form number and returns
 * false for any other number. Each attack draws its effects through SlashFx, deals damage through
 * FormExecutor, and defers later stages with delayed, which runs a zero delay at once and hands
 * any other delay to FormScheduler. The class keeps no mutable state; each later stage works from
 * positions and targets captured in its lambda, and outer stages stop if the player check m_6084_
 * fails. The helpers nearest, groundAt, smash, launch and heave are shared by every attack.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stone Breathing forms: stone-coloured arcs, thrown iron balls and ground
 * smashes with cracks, dust and block debris.
 */
public final class StoneForms {
    /**
     * STONE and DARK alternate between even and odd Stone Skin swings; SAND tints the ground
     * ripple in smash.
     */
    public static final int STONE = 0xFFC8C2B4; // pale grey stone
    public static final int DARK = 0xFF8A857A; // dark stone
    public static final int SAND = 0xFFC9B48C; // dust / sand
    /**
     * Passed to every FormExecutor hit and hitLine call in this class.
     */
    private static final Breathing BREATHING = Breathing.STONE;

    private StoneForms() {
    }

    /**
     * A true result only means an attack was started; the attacks mostly schedule work, so it says
     * nothing about whether anything was hit.
     */
    public static boolean perform(ServerPlayer player, FormDef form, float damage) {
        switch (form.number()) {
            case 1 -> serpentinite(player, form, damage);
            case 2 -> upperSmash(player, form, damage);
            case 3 -> stoneSkin(player, form, damage);
            case 4 -> volcanicRock(player, form, damage);
            case 5 -> arcsOfJustice(player, form, damage);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Serpentinite: a chain sweep and an iron-ball throw at the nearest target, then a smash on impact. */
    private static void serpentinite(ServerPlayer p, FormDef form, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 look = FormExecutor.flatLook(p);
        Vec3 side = MoonForms.rotY(look, 90);
        Vec3 hand = p.m_20182_().m_82520_(0, 1.3, 0);

        // Searches a box two blocks wider than form.a(); for example, form.a() = 6 searches 8
        // around the player. With no candidate the target becomes the ground form.a() ahead along
        // the flat look.
        LivingEntity primary = nearest(p, form.a() + 2);
        // Captured once, so the delayed smash lands where the target stood at cast time, even if
        // it has since moved.
        Vec3 target = primary != null ? primary.m_20182_()
                : groundAt(level, p.m_20182_().m_82549_(look.m_82490_(form.a())));

        // The chain sweeps out first.
        for (int i = 1; i <= 3; i++) {
            // Chain links sit at 1/3.5, 2/3.5 and 3/3.5 (about 0.29, 0.57 and 0.86) of the way
            // from the hand to a point one above the target, shifted 0.6 sideways, so the chain
            // never quite reaches the target.
            Vec3 spot = hand.m_82549_(target.m_82520_(0, 1, 0).m_82546_(hand).m_82490_(i / 3.5)).m_82549_(side.m_82490_(0.6));
            SlashFx.arc(level, spot, SlashFx.yawOf(look) + 90, 0, 90, 0.9, 0.35, 180, STONE, 6 + i * 2, false);
        }
        // A visible iron ball hurtles toward the target.
        SlashFx.ironBall(level, hand.m_82546_(side.m_82490_(0.4)), target.m_82520_(0, 0.7, 0), 0.55, 1.2, -1.2, 18);
        // The line damage lands at once, before the ball effect arrives; form.b() is passed
        // straight through to hitLine.
        FormExecutor.hitLine(p, BREATHING, hand, target.m_82520_(0, 1, 0), form.b(), damage);
        heave(level, hand, 1.0F);

        delayed(4, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lv = p.m_284548_();
            Vec3 ground = groundAt(lv, target);
            smash(lv, ground, 3.2, 1.0F);
            // The splash uses a fixed radius of 3 and 0.6 of the base damage (10 becomes 6);
            // anything already hit by the line can be hit again here.
            for (LivingEntity e : FormExecutor.targetsAround(p, target.m_82520_(0, 0.8, 0), 3)) {
                FormExecutor.hit(p, BREATHING, e, damage * 0.6F);
                launch(e, 0.45);
            }
        });
    }

    /** Upper Smash: a ball thrown skyward that comes down on the target in a crater slam. */
    private static void upperSmash(ServerPlayer p, FormDef form, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 look = FormExecutor.flatLook(p);
        Vec3 hand = p.m_20182_().m_82520_(0, 1.3, 0);

        // The search range is fixed at 10 whatever the form; with no target the fallback is 4
        // ahead.
        LivingEntity primary = nearest(p, 10);
        Vec3 target = primary != null ? primary.m_20182_() : p.m_20182_().m_82549_(look.m_82490_(4));

        // The ball rises out of frame.
        Vec3 rise = hand.m_82549_(look.m_82490_(0.5)).m_82520_(0, 7, 0);
        SlashFx.ironBall(level, hand, rise, 0.6, 0, 0, 12);
        level.m_6263_(null, hand.f_82479_, hand.f_82480_, hand.f_82481_, SoundEvents.f_11745_, SoundSource.PLAYERS, 1.0F, 0.7F);

        // Two chained delays: the ball falls after 7 and the slam lands 3 later, 10 after the
        // cast.
        delayed(7, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lv = p.m_284548_();
            // Follow the target if it is still alive.
            Vec3 strike = target;
            // If the first target is still present, the strike follows it; otherwise it uses the
            // point captured at cast time.
            if (primary != null && primary.m_6084_()) strike = primary.m_20182_();
            Vec3 ground = groundAt(lv, strike);
            // The ball falls back down onto the ground point.
            Vec3 fall = ground.m_82520_(0, 9, 0).m_82549_(look.m_82490_(-1.5));
            SlashFx.ironBall(lv, fall, ground.m_82520_(0, 0.6, 0), 0.75, 0, 0, 12);
            lv.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11746_, SoundSource.PLAYERS, 1.2F, 0.6F);

            delayed(3, () -> {
                ServerLevel l = p.m_284548_();
                // The visual smash uses form.a() + 0.5, but hits use form.a(); each target hit
                // also gets an effect lasting 60 at amplifier 2.
                smash(l, ground, form.a() + 0.5, 1.4F);
                SlashFx.flash(l, ground, 0.2, 12, 0xFFFFF4E0, 6);
                for (LivingEntity e : FormExecutor.targetsAround(p, ground.m_82520_(0, 0.8, 0), form.a())) {
                    FormExecutor.hit(p, BREATHING, e, damage);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
                    launch(e, 0.3);
                }
            });
        });
    }

    /** Stone Skin: resistance while repeated swings around the player hit enemies and destroy projectiles. */
    private static void stoneSkin(ServerPlayer p, FormDef form, float damage) {
        // The effect lasts 4 past the last swing; for example, 5 hits at interval 4 give 24, while
        // the last swing fires at 16. The two false flags and the true flag follow the
        // MobEffectInstance ambient, visible and show-icon order.
        int deflectTicks = form.hits() * form.interval() + 4;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, deflectTicks, 2, false, false, true));
        for (int i = 0; i < form.hits(); i++) {
            final int index = i;
            // The first swing has delay 0, so delayed runs it synchronously inside perform.
            delayed(i * form.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 center = p.m_20182_().m_82520_(0, 1, 0);
                // Each swing turns 72 degrees on from the last.
                float yaw = p.m_146908_() + index * 72;
                Vec3 dir = MoonForms.rotY(new Vec3(0, 0, 1), yaw);
                // Even swings end 0.6 up, and odd swings end 0.3 down with mirrored spin, roll,
                // colour and flag.
                Vec3 endpoint = center.m_82549_(dir.m_82490_(form.a() * 0.9)).m_82520_(0, index % 2 == 0 ? 0.6 : -0.3, 0);
                SlashFx.ironBall(level, center, endpoint, 0.5, 0.4, (index % 2 == 0 ? 2.0 : -2.0), 10);
                SlashFx.arc(level, center, yaw, 0, index % 2 == 0 ? 15 : -15, form.a(), 0.9, 180,
                        index % 2 == 0 ? STONE : DARK, 10, index % 2 == 0);
                // Destroy every projectile not owned by the player in range.
                for (Projectile pr : level.m_6443_(Projectile.class, new AABB(center, center).m_82400_(form.a() + 1),
                        x -> x.m_19749_() != p)) {
                    // The projectile box reaches form.a() + 1 in each axis, farther than the hit
                    // radius, and skips projectiles whose m_19749_ is the player.
                    level.m_8767_(ParticleTypes.f_123797_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(), 6, 0.1, 0.1, 0.1, 0.2);
                    pr.m_146870_();
                }
                // Hit and lift everything nearby.
                for (LivingEntity e : FormExecutor.targetsAround(p, center, form.a())) {
                    // Hits repeat on every swing, so an enemy that stays in range takes
                    // form.hits() hits.
                    FormExecutor.hit(p, BREATHING, e, damage);
                    launch(e, 0.2);
                }
                level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11744_, SoundSource.PLAYERS, 1.0F, 0.8F);
                heave(level, center, 0.7F);
            });
        }
    }

    /** Volcanic Rock: a forward sweep, then a thrown ball that smashes down to one side. */
    private static void volcanicRock(ServerPlayer p, FormDef form, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 look = FormExecutor.flatLook(p);
        // The throw side is picked at random, left or right, on each cast.
        Vec3 side = MoonForms.rotY(look, p.m_217043_().m_188499_() ? 90 : -90);
        Vec3 center = p.m_20182_().m_82520_(0, 1.2, 0);
        float facing = SlashFx.yawOf(look);

        // The forward sweep.
        SlashFx.arc(level, center.m_82546_(look.m_82490_(0.3)), facing, 0, 90, form.a() * 0.7, 1.4, 70, STONE, 12, true);
        // This smash is only a visual form.a() * 0.6 ahead; the cone damage below uses form.a() *
        // 0.75 and form.b().
        smash(level, groundAt(level, p.m_20182_().m_82549_(look.m_82490_(form.a() * 0.6))), 2.2, 0.8F);
        for (LivingEntity e : BasicAttack.arcTargets(p, center, look, form.a() * 0.75, form.b())) {
            FormExecutor.hit(p, BREATHING, e, damage);
        }

        // The ball thrown to the side.
        Vec3 spot = p.m_20182_().m_82549_(look.m_82490_(form.a() * 0.5)).m_82549_(side.m_82490_(form.a() * 0.55));
        SlashFx.ironBall(level, center, spot.m_82520_(0, 0.6, 0), 0.6, 1.5, -form.a() * 0.9, 16);
        heave(level, center, 1.0F);
        delayed(5, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lv = p.m_284548_();
            Vec3 ground = groundAt(lv, spot);
            smash(lv, ground, 3.0, 1.1F);
            for (LivingEntity e : FormExecutor.targetsAround(p, spot.m_82520_(0, 0.8, 0), 3)) {
                FormExecutor.hit(p, BREATHING, e, damage);
                launch(e, 0.4);
            }
        });
    }

    /** Arcs of Justice: alternating ball throws and sweeps at changing angles, ending in a wide smash. */
    private static void arcsOfJustice(ServerPlayer p, FormDef form, float damage) {
        // Throw directions cycle by index mod 4, so a fifth hit reuses 0.
        double[] angles = {0, 70, -70, 0};
        for (int i = 0; i < form.hits(); i++) {
            final int index = i;
            delayed(i * form.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 look = FormExecutor.flatLook(p);
                Vec3 dir = MoonForms.rotY(look, angles[index % angles.length]);
                Vec3 center = p.m_20182_().m_82520_(0, 1.2, 0);
                // The final hit reaches 3.8 out instead of 3.
                Vec3 spot = p.m_20182_().m_82549_(dir.m_82490_(3 + (index == form.hits() - 1 ? 0.8 : 0)));
                Vec3 ground = groundAt(level, spot);

                boolean finale = index == form.hits() - 1;
                // Alternating ball throws and sweeps, finishing on a wide smash.
                if (index % 2 == 0) {
                    SlashFx.ironBall(level, center, ground.m_82520_(0, 0.6, 0), finale ? 0.85 : 0.65, 3.5, 0, 8);
                } else {
                    SlashFx.arc(level, center.m_82546_(dir.m_82490_(0.3)), SlashFx.yawOf(dir), 0, 90, 3.4, 1.5, 70, STONE, 12, true);
                }
                // For example, with form.a() = 4, normal hits use 2.8 and the finale uses 5.5,
                // which covers both the smash visuals and the hit radius.
                double radius = finale ? form.a() + 1.5 : form.a() * 0.7;
                // Damage lands 2 later at the ground point chosen for this swing, not where the
                // player now faces.
                delayed(2, () -> {
                    ServerLevel l = p.m_284548_();
                    smash(l, ground, radius, finale ? 1.6F : 1.0F);
                    if (finale) SlashFx.flash(l, ground, 0.3, 14, 0xFFFFF0D8, 8);
                    for (LivingEntity e : FormExecutor.targetsAround(p, ground.m_82520_(0, 0.8, 0), radius)) {
                        FormExecutor.hit(p, BREATHING, e, damage);
                        launch(e, finale ? 0.7 : 0.35);
                    }
                });
                // The heave sound plays at throw time, ahead of the delayed smash.
                heave(level, center, 0.8F);
            });
        }
    }

    // ---- shared drawn pieces --------------------------------------------

    private static void delayed(int delay, Runnable r) {
        // A zero or negative delay runs the task in the caller, so it happens before the caller's
        // next line.
        if (delay <= 0) r.run();
        else FormScheduler.schedule(delay, r);
    }

    /**
     * Keeps only valid targets whose direction from the player has a dot product above 0.2 with
     * the flat look (within about 78 degrees of facing). It picks the smallest m_20280_ to the
     * player and returns null when no candidate remains.
     */
    private static LivingEntity nearest(ServerPlayer p, double range) {
        Vec3 look = FormExecutor.flatLook(p);
        Vec3 from = p.m_20182_();
        return p.m_9236_().m_6443_(LivingEntity.class, new AABB(from, from).m_82400_(range),
                        e -> FormExecutor.isValidTarget(p, e)
                                && e.m_20182_().m_82546_(from).m_82541_().m_82526_(look) > 0.2)
                .stream().min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
    }

    /** Pulls a point down to the ground column beneath it so effects sit on the floor. */
    private static Vec3 groundAt(ServerLevel level, Vec3 at) {
        // Starts one block above the point and steps down while the block below is empty, at most
        // 10 times. For example, a point at y 64.3 over a solid block at 63 starts at 65, drops to
        // 64, then stops and returns y 64. Inside solid ground it returns one above the point's
        // block.
        BlockPos.MutableBlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 1, at.f_82481_).m_122032_();
        for (int i = 0; i < 10 && level.m_8055_(pos.m_7495_()).m_60795_(); i++) pos.m_122184_(0, -1, 0);
        return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
    }

    private static void launch(LivingEntity e, double up) {
        // Adds to the current velocity instead of replacing it, so earlier knockback is kept.
        e.m_20256_(e.m_20184_().m_82520_(0, up, 0));
        e.f_19864_ = true;
    }

    /** Crater + shockwave + dust column and material debris for a ground-shaking slam. */
    private static void smash(ServerLevel level, Vec3 ground, double radius, float power) {
        // Particle counts grow with power: power 1.0 gives 10 cracks, 12 ripple, 24 cloud and 40
        // debris; power 1.6 gives 11, 14, 28 and 64 after the int casts.
        SlashFx.cracks(level, ground, radius * 1.2, 7 + (int) (power * 3), 34);
        SlashFx.ripple(level, ground.m_82520_(0, 0.05, 0), 0, -90, radius, 2, 8 + (int) (power * 4), SAND, 16);
        SlashFx.cloud(level, ground.m_82520_(0, 0.3, 0), radius * 0.9, 16 + (int) (power * 8), true, 30);
        BlockState under = level.m_8055_(BlockPos.m_274561_(ground.f_82479_, ground.f_82480_ - 0.5, ground.f_82481_));
        // Block debris is skipped when the block under the point is empty; the other particles and
        // sounds still play.
        if (!under.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under), ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_,
                    (int) (40 * power), radius * 0.4, 0.3, radius * 0.4, 0.35);
        }
        // Only a power above 1.2 (Upper Smash at 1.4, the Arcs of Justice finale at 1.6) gives 3
        // of these particles instead of 1.
        level.m_8767_(ParticleTypes.f_123813_, ground.f_82479_, ground.f_82480_ + 0.4, ground.f_82481_,
                power > 1.2F ? 3 : 1, radius * 0.25, 0.2, radius * 0.25, 0);
        level.m_8767_(ParticleTypes.f_123777_, ground.f_82479_, ground.f_82480_ + 0.3, ground.f_82481_,
                (int) (6 * power), radius * 0.4, 0.1, radius * 0.4, 0.02);
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F * power, 0.7F);
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 0.8F, 0.5F);
        level.m_6263_(null, ground.f_82479_, ground.f_82480_, ground.f_82481_, SoundEvents.f_12600_, SoundSource.PLAYERS, 0.6F, 0.6F);
    }

    /**
     * Plays two throw sounds at the given volume at a fixed low pitch, used when a ball is thrown
     * or a swing starts.
     */
    private static void heave(ServerLevel level, Vec3 at, float volume) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, 0.6F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11743_, SoundSource.PLAYERS, volume, 0.8F);
    }
}
