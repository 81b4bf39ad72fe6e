/*
 * A four-attack boss. chooseAttack picks an attack index from the distance to the target, and
 * performAttack runs that attack's first effects at once and schedules the rest through
 * FormScheduler or BossSkills.telegraph callbacks. secondTick moves guardTimer through a repeating
 * cycle. guarding() reads that timer, and the damage override uses it to halve incoming damage.
 * appear spawns one on a random ring around a player and points it at them.
 */
package com.quavovia.boss;

import com.quavovia.form.FormScheduler;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * HAND DEMON — a many-armed boss. An arm lash that pulls targets in, arms
 * bursting from the ground around the target, alternating arm sweeps with a
 * cone hit, and a two-arm ground slam. Every so often it guards, halving the
 * damage it takes.
 */
public class HandDemon extends BossEntity {

    /**
     * Particle style shared by every hitbox helper below, the guard aura in secondTick and the
     * spawn burst in appear.
     */
    static final DustParticleOptions P = BossSkills.dust(0x6E7A5A, 1.4f);
    /** Seconds (every-second tick) between silence guards, and their length. */
    public static final int GUARD_EVERY = 15;
    public static final int GUARD_SECONDS = 3;
    /**
     * Kept in 0..GUARD_EVERY-1 by the modulo in secondTick. guarding() is true for the top
     * GUARD_SECONDS values of that range.
     */
    private int guardTimer;

    public HandDemon(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override public BossKind kind() { return BossKind.HAND_DEMON; }
    @Override protected double preferredRange() { return 4.5; }
    @Override public int attackCount() { return 4; }

    /** True during a guard, when incoming damage is halved. */
    public boolean guarding() { return guardTimer >= GUARD_EVERY - GUARD_SECONDS; }

    @Override
    protected int chooseAttack(LivingEntity t, double d) {
        // Beyond 7 blocks only the two ranged attacks (0 or 1) are picked, with equal odds.
        if (d > 7) return f_19796_.m_188499_() ? 0 : 1; // far away: arm lash or ground arms
        // Inside 3.5 blocks there is a one-in-three chance to force the slam. Otherwise
        // Bosses.choose picks among all four, given lastAttack.
        if (d < 3.5 && f_19796_.m_188503_(3) == 0) return 3;
        return Bosses.choose(this, 4, lastAttack);
    }

    private Vec3 shoulder(int side) {
        Vec3 fwd = Vec3.m_82498_(0, m_146908_());
        // Rotates the horizontal facing vector (x, z) to (-z, x), a perpendicular in the ground
        // plane. A side of +1 or -1 then places the point 0.7 blocks to either flank, at 0.72 of
        // m_20206_() above the feet.
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        return m_20182_().m_82520_(0, m_20206_() * 0.72, 0).m_82549_(right.m_82490_(0.7 * side));
    }

    @Override
    public void performAttack(int a, LivingEntity t) {
        ServerLevel sl = Bosses.sl(this);
        Vec3 dir = Bosses.dirTo(this, t);
        switch (a) {
            case 0 -> { // one arm bursts out and lashes forward
                triggerAnim("action", "attack");
                int side = f_19796_.m_188499_() ? 1 : -1;
                Vec3 from = shoulder(side);
                SlashFx.muzanLash(sl, from,
                        t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0), 0.34, 0, 3, 22);
                Bosses.sound(this, from, SoundEvents.f_12388_, 1.6f, 0.5f);
                // The damage line fires 5 ticks after the visual lash, and the direction is
                // measured again at that moment. It returns early if m_6084_() is false by then.
                FormScheduler.schedule(5, () -> {
                    if (!m_6084_()) return;
                    BossSkills.line(this, from, Bosses.dirTo(this, t), 11, 1.1, dmg(0.6), P,
                            hit -> {
                                // The vector points from the hit entity back toward the boss.
                                // Targets already within 2.2 blocks are not pulled. Further out,
                                // speed is d*0.22 capped at 1.6 (5 blocks gives 1.1, 10 gives 1.6;
                                // the cap takes over past about 7.3), plus 0.3 upward.
                                Vec3 pull = m_20182_().m_82546_(hit.m_20182_());
                                double d = pull.m_82553_();
                                if (d > 2.2)
                                    hit.m_20256_(pull.m_82541_()
                                            .m_82490_(Math.min(1.6, d * 0.22))
                                            .m_82520_(0, 0.3, 0));
                                hit.f_19864_ = true;
                                hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
                            });
                });
                // A follow-up bite 15 ticks in, 1.5 blocks in front of the boss toward the
                // target's position at that time.
                FormScheduler.schedule(15, () -> {
                    if (!m_6084_()) return;
                    SlashFx.bite(sl, chest().m_82549_(Bosses.dirTo(this, t).m_82490_(1.2)), 1.8, 10);
                    Bosses.sound(this, chest(), SoundEvents.f_12313_, 1.4f, 0.6f);
                    BossSkills.burst(this, m_20182_().m_82549_(Bosses.dirTo(this, t).m_82490_(1.5)), 2.6, dmg(1.2), P, null);
                });
            }
            case 1 -> { // four arms burst from the ground — staggered bursts
                triggerAnim("action", "cast");
                for (int i = 0; i < 4; i++) {
                    double ang = f_19796_.m_188500_() * Math.PI * 2;
                    // The first arm lands right on the target. The other three land 2.2 blocks
                    // away at random angles, so a target that stays put is always under one.
                    Vec3 c2 = i == 0 ? t.m_20182_()
                            : t.m_20182_().m_82520_(Math.cos(ang) * 2.2, 0, Math.sin(ang) * 2.2);
                    Vec3 g = BossSkills.groundAt(this, c2);
                    // Warning times step by 3 ticks (12, 15, 18, 21), so the four arms erupt one
                    // after another rather than together.
                    BossSkills.telegraph(this, g, 1.4, 12 + i * 3, () -> {
                        SlashFx.muzanLash(sl, g.m_82520_(0, -0.3, 0),
                                g.m_82520_(0, 3.2, 0).m_82549_(Bosses.dirTo(this, t).m_82490_(-0.6)), 0.3, 0, 3, 16);
                        BossSkills.burst(this, g.m_82520_(0, 0.6, 0), 1.8, dmg(0.85), P,
                                hit -> Bosses.knock(this, hit, 0.1, 0.85));
                    });
                }
            }
            case 2 -> { // alternating arm sweeps, then a cone hit
                triggerAnim("action", "special");
                for (int i = 0; i < 3; i++) {
                    final int s = i;
                    // Three lashes at ticks 0, 3 and 6 alternate right, left, right. Each is swung
                    // 40 degrees toward its own side and reaches 7 blocks.
                    FormScheduler.schedule(i * 3, () -> {
                        if (!m_6084_()) return;
                        int side = s % 2 == 0 ? 1 : -1;
                        Vec3 d2 = Bosses.dirTo(this, t);
                        SlashFx.muzanLash(sl, shoulder(side),
                                shoulder(side).m_82549_(Bosses.rotY(d2, 40 * side).m_82490_(7)),
                                0.3, -100 * side, 3, 14);
                    });
                }
                Bosses.sound(this, m_20182_(), SoundEvents.f_12317_, 1.6f, 0.6f);
                // The cone damage lands at tick 4, between the second and third visual lashes. It
                // uses a 65-degree cone out to 7.5 blocks.
                FormScheduler.schedule(4, () -> {
                    if (m_6084_())
                        BossSkills.cone(this, Bosses.dirTo(this, t), 7.5, 65, dmg(1.0), P,
                                hit -> Bosses.knock(this, hit, 1.0, 0.35));
                });
            }
            default -> { // slams both arms down in front of itself
                triggerAnim("action", "cast");
                FormScheduler.schedule(10, () -> {
                    if (!m_6084_()) return;
                    // Uses dir from the moment the attack started, not a fresh direction, so the
                    // slam lands where the boss faced when it began casting, 10 ticks earlier.
                    Vec3 g = BossSkills.groundAt(this, m_20182_().m_82549_(dir.m_82490_(1.5)));
                    // Runs for side -1 and +1 only, one lash from each shoulder raised 1.5 blocks.
                    for (int side = -1; side <= 1; side += 2)
                        SlashFx.muzanLash(sl, shoulder(side).m_82520_(0, 1.5, 0), g, 0.38, 0, 3, 10);
                    SlashFx.cracks(sl, g, 4.5, 9, 30);
                    Bosses.sound(this, g, SoundEvents.f_11913_, 1.0f, 0.7f);
                    BossSkills.burst(this, g, 4.5, dmg(1.2), P, hit -> Bosses.knock(this, hit, 0.4, 0.75));
                });
            }
        }
    }

    @Override
    public void secondTick() {
        // With GUARD_EVERY 15 and GUARD_SECONDS 3, the timer runs 0..14 and guarding() holds at
        // 12, 13 and 14: three seconds out of every fifteen.
        guardTimer = (guardTimer + 1) % GUARD_EVERY;
        if (guarding() && m_9236_() instanceof ServerLevel sl)
            sl.m_8767_(P, m_20185_(), m_20186_() + m_20206_() * 0.8, m_20189_(), 12,
                    0.5, 0.15, 0.5, 0);
    }

    /** The guard halves damage while up. */
    @Override public boolean m_6469_(DamageSource src, float amount) {
        // The halving is applied before the base class sees the amount, so anything the base class
        // derives from it uses the reduced value.
        return super.m_6469_(src, guarding() ? amount * 0.5f : amount);
    }

    /** Sets the position in the guard cycle. */
    public void setGuardTimer(int t) { this.guardTimer = t; }

    @Override
    public void m_6667_(DamageSource src) {
        // The announcement is sent before super.m_6667_ runs the base class's own handling for
        // this call.
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel sl)
            announce(sl, Component.m_237115_("message.quavovia.hand_demon_slain")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        super.m_6667_(src);
    }

    /** Spawns a Hand Demon 16 to 20 blocks from the player, targeting them. */
    public static HandDemon appear(ServerPlayer player) {
        ServerLevel sl = player.m_284548_();
        HandDemon d = ModEntities.HAND_DEMON.get().m_20615_(sl);
        // Returns null when the entity type yields no instance, so callers must handle a null
        // result.
        if (d == null) return null;
        double a = sl.f_46441_.m_188500_() * Math.PI * 2;
        // The distance is uniform in 16..20. The floored block coordinates get +0.5 so the boss
        // stands in the centre of the column.
        double r = 16 + sl.f_46441_.m_188500_() * 4;
        int bx = (int) Math.floor(player.m_20185_() + Math.cos(a) * r);
        int bz = (int) Math.floor(player.m_20189_() + Math.sin(a) * r);
        // The heightmap height for that column gives the y to place it at. It faces a random yaw.
        int y = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        d.m_7678_(bx + 0.5, y, bz + 0.5, sl.f_46441_.m_188501_() * 360f, 0);
        d.m_6710_(player); // it knows where to look
        sl.m_7967_(d);
        sl.m_8767_(P, bx + 0.5, y + 1.5, bz + 0.5, 60, 1.0, 1.2, 1.0, 0.05);
        sl.m_6263_(null, bx + 0.5, y, bz + 0.5, SoundEvents.f_215781_,
                SoundSource.HOSTILE, 1.5f, 0.8f);
        player.m_213846_(Component.m_237115_("message.quavovia.hand_demon_appear")
                .m_130940_(ChatFormatting.DARK_GREEN));
        return d;
    }
}
