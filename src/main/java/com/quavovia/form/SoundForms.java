package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Sound Breathing forms: gold and white slash arcs and firework style blasts.
 */
public final class SoundForms {
    public static final int GOLD = 0xFFFFC84A; // warm gold sound arcs
    public static final int WHITE = 0xFFFFFFFF;
    public static final int PINK = 0xFFFF6FA8;
    private static final Breathing BREATHING = Breathing.SOUND;

    private SoundForms() {
    }

    /**
     * Only form numbers 1, 4 and 5 are handled here; any other number returns false and nothing is
     * scheduled.
     */
    public static boolean perform(ServerPlayer player, FormDef form, float damage) {
        switch (form.number()) {
            case 1 -> roar(player, form, damage);
            case 4 -> constantResounding(player, form, damage);
            case 5 -> stringPerformance(player, form, damage);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Roar: a forward leap that lands in a blast, scattered booms and a knockback around the impact. */
    private static void roar(ServerPlayer p, FormDef form, float damage) {
        Vec3 look = FormExecutor.flatLook(p);
        p.m_20334_(look.f_82479_ * form.b(), 0.55, look.f_82481_ * form.b());
        p.f_19864_ = true;

        // The look vector is captured at cast time, so the landing blast and the booms follow the
        // leap direction even if the player turns mid-air.
        FormScheduler.schedule(6, () -> {
            // The player can die during the delay, so the whole landing is skipped then.
            if (!p.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            // Landing: clear the fall distance and blast the ground just ahead.
            p.f_19789_ = 0.0F;
            // The impact point is 1.5 blocks along the leap direction from wherever the player is
            // when the delay ends.
            Vec3 impact = p.m_20182_().m_82549_(look.m_82490_(1.5));
            SlashFx.arc(level, p.m_20182_().m_82520_(0, 1.2, 0), SlashFx.yawOf(look), 0, 85, 2.6, 1.0, 60, GOLD, 9, false);
            boom(level, impact.m_82520_(0, 0.8, 0), form.a() * 0.9, 1.0F);

            // Shock booms erupt around the strike.
            RandomSource rand = level.f_46441_;
            // Each offset is (0..1 - 0.5) * a * 1.4, so it falls within ±0.7 * a horizontally and
            // 0.6 to 1.6 up. The booms are staggered 2, 4 and 6 after landing.
            for (int i = 0; i < 3; i++) {
                Vec3 boomAt = impact.m_82520_((rand.m_188500_() - 0.5) * form.a() * 1.4,
                        0.6 + rand.m_188500_(), (rand.m_188500_() - 0.5) * form.a() * 1.4);
                // boomAt is a new final per pass, so each scheduled boom keeps its own point.
                FormScheduler.schedule(2 + i * 2, () -> boom(level, boomAt, 1.6, 0.5F));
            }

            // Ground debris and dust at the impact point.
            crater(level, impact, form.a());

            // Hit and knock back everyone around the impact.
            for (LivingEntity target : FormExecutor.targetsAround(p, impact.m_82520_(0, 1.0, 0), form.a())) {
                FormExecutor.hit(p, BREATHING, target, damage);
                Vec3 push = target.m_20182_().m_82546_(impact).m_82541_();
                // Only the horizontal part of the unit push is used, scaled by 0.9. The vertical
                // value is a flat 0.5 whatever the push's own y is.
                target.m_20334_(push.f_82479_ * 0.9, 0.5, push.f_82481_ * 0.9);
                target.f_19864_ = true;
            }
        });
    }

    /** Constant Resounding: repeated slash pairs and blasts around the player. */
    private static void constantResounding(ServerPlayer p, FormDef form, float damage) {
        for (int i = 0; i < form.hits(); i++) {
            final int index = i;
            // Math.max keeps the first hit at a delay of 1 rather than 0. For example, interval 3
            // gives delays 1, 3, 6, 9.
            FormScheduler.schedule(Math.max(1, i * form.interval()), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                RandomSource rand = level.f_46441_;
                Vec3 origin = p.m_20182_().m_82520_(0, 1.0, 0);
                // A fresh random facing between 0 and 360 is drawn for every hit.
                float facing = rand.m_188501_() * 360.0F;

                // Two opposite slash pairs at a random facing, rolled further with each hit.
                for (int side = 0; side < 2; side++) {
                    Vec3 sideDir = MoonForms.rotY(new Vec3(0, 0, 1), facing + side * 180);
                    Vec3 slashAt = origin.m_82549_(sideDir.m_82490_(form.a() * 0.55));
                    float yaw = facing + side * 180;
                    // Each hit adds 60 to the roll, and the gold arc sits 90 past the white one.
                    SlashFx.arc(level, slashAt, yaw + 90, index * 60.0F, 90, 1.4, 0.45, 180, WHITE, 8, side == 1);
                    SlashFx.arc(level, slashAt, yaw + 90, index * 60.0F + 90, 90, 1.15, 0.3, 180, GOLD, 8, side == 0);
                }

                // A stray blast when nothing is in range, otherwise blasts on up to three of the targets hit.
                List<LivingEntity> targets = FormExecutor.targetsAround(p, origin, form.a());
                // The stray blast lands within ±0.8 * a horizontally and 0 to 1.5 up.
                if (targets.isEmpty()) {
                    Vec3 boomAt = origin.m_82520_((rand.m_188500_() - 0.5) * form.a() * 1.6, rand.m_188500_() * 1.5,
                            (rand.m_188500_() - 0.5) * form.a() * 1.6);
                    boom(level, boomAt, 1.8, 0.45F);
                }
                int shown = 0;
                for (LivingEntity target : targets) {
                    FormExecutor.hit(p, BREATHING, target, damage);
                    // Post-increment means only the first three targets get a blast, but every
                    // target still takes the hit.
                    if (shown++ < 3) {
                        boom(level, target.m_20182_().m_82520_(0, target.m_20206_() * 0.6, 0), 1.9, 0.5F);
                    }
                }
            });
        }
    }

    /** String Performance: repeated random slashes and blasts in a cone ahead, ending in a larger blast. */
    private static void stringPerformance(ServerPlayer p, FormDef form, float damage) {
        for (int i = 0; i < form.hits(); i++) {
            final int index = i;
            FormScheduler.schedule(Math.max(1, i * form.interval()), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                RandomSource rand = level.f_46441_;
                // The look is re-read on each hit, so the cone follows where the player faces now.
                Vec3 look = FormExecutor.flatLook(p);
                Vec3 center = p.m_20182_().m_82520_(0, 1.2, 0);
                float facing = SlashFx.yawOf(look);

                // Two randomly tilted slashes in front of the player.
                for (int swords = 0; swords < 2; swords++) {
                    // The roll lies within ±60 and the yaw jitter within ±30 around the facing.
                    float roll = (rand.m_188501_() - 0.5F) * 120.0F;
                    SlashFx.arc(level, center, facing + (rand.m_188501_() - 0.5F) * 60.0F, 0, roll,
                            form.a() * (0.7 + rand.m_188500_() * 0.3), 1.2, 75,
                            swords == 0 ? WHITE : GOLD, 10, rand.m_188499_());
                }
                // Two blasts at random points in the cone ahead.
                for (int g = 0; g < 2; g++) {
                    double yaw = (rand.m_188500_() * 2 - 1) * form.b();
                    // The distance runs from 2.5 out to a; when a is 6, spots land 2.5 to 6 away.
                    // If a is below 2.5, dist falls between a and 2.5 instead.
                    double dist = 2.5 + rand.m_188500_() * (form.a() - 2.5);
                    Vec3 spot = center.m_82549_(MoonForms.rotY(look, yaw).m_82490_(dist))
                            .m_82520_(0, rand.m_188500_() * 1.5 - 0.5, 0);
                    boom(level, spot, 2.0 + rand.m_188500_(), 0.45F);
                }
                // Cone damage ahead.
                for (LivingEntity target : BasicAttack.arcTargets(p, center, look, form.a(), form.b())) {
                    FormExecutor.hit(p, BREATHING, target, damage);
                }

                // Final hit: a larger blast and a flash.
                if (index == form.hits() - 1) {
                    Vec3 finale = center.m_82549_(look.m_82490_(form.a() * 0.6));
                    boom(level, finale, form.a() * 0.5, 0.9F);
                    SlashFx.flash(level, center, 0.2, 16, 0xFFFFE0A0, 5);
                }
            });
        }
    }

    // ---- shared drawn pieces --------------------------------------------

    /** A blast: firework burst, explosion and note particles, and loud sounds. */
    private static void boom(ServerLevel level, Vec3 center, double radius, float intensity) {
        RandomSource rand = level.f_46441_;
        // The particle count is truncated, so radius 1.6 gives 24 and radius 1.9 gives 25.
        SlashFx.firework(level, center, radius, (int) (16 + radius * 5), rand.m_188503_(2), 14 + rand.m_188503_(4));
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 4,
                radius * 0.25, radius * 0.2, radius * 0.25, 0.02);
        level.m_8767_(ParticleTypes.f_123815_, center.f_82479_, center.f_82480_, center.f_82481_, 6, 0.2, 0.2, 0.2, 0.15);
        // Only blasts with intensity above 0.7 (roar's landing and the string finale) take the
        // first sound. Volume is 0.6 + intensity, so 1.0 gives 1.6.
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                intensity > 0.7F ? SoundEvents.f_11930_ : SoundEvents.f_11928_,
                SoundSource.PLAYERS, 0.6F + intensity, 0.9F + rand.m_188501_() * 0.3F);
        // The second volume is 0.4 * intensity + 0.2, giving 0.4 at 0.5 and 0.6 at 1.0.
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11934_,
                SoundSource.PLAYERS, 0.4F * intensity + 0.2F, 1.0F);
        if (intensity > 0.7F) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.5F, 1.1F);
        }
    }

    /**
     * Ground debris from the block under the point, plus a puff of dust.
     */
    private static void crater(ServerLevel level, Vec3 center, double radius) {
        // The block half a block below the point is sampled, which is the block under the feet
        // when the point is at foot height.
        BlockPos under = BlockPos.m_274561_(center.f_82479_, center.f_82480_ - 0.5, center.f_82481_);
        BlockState ground = level.m_8055_(under);
        // Debris is drawn only when the sampled state fails this check, while the dust puff below
        // is always drawn.
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), center.f_82479_, center.f_82480_ + 0.2,
                    center.f_82481_, 40, radius * 0.4, 0.3, radius * 0.4, 0.3);
        }
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 0.4, center.f_82481_,
                12, radius * 0.4, 0.3, radius * 0.4, 0.06);
    }
}
