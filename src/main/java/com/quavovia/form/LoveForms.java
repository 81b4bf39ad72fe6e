/*
 * Runs the Love Breathing sword forms for a server player, with each form placing whip crescents,
 * heart particles and crack sounds and dealing damage through FormExecutor.hit. perform picks the
 * form by number, and most forms split into def.hits() beats spaced def.interval() ticks apart
 * through at, so the first beat runs at once and the rest run later through FormScheduler. Form 5
 * writes an expiry tick into the shared SWAY map, and onAttack reads it through isSwaying on each
 * LivingAttackEvent to cancel the hit and queue a counter-whip. clearSession empties that map.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.data.SwordRules;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Love Breathing forms: curling whip crescents with heart particles.
 * Form 5 also opens a short sway window that cancels incoming attacks and
 * counters the attacker.
 */
@Mod.EventBusSubscriber(modid = "quavovia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LoveForms {

    /**
     * Passed to every FormExecutor.hit call so each hit is counted as Love Breathing damage.
     */
    private static final Breathing BR = Breathing.LOVE;

    /** Sway window: player UUID to the game tick at which it ends. */
    private static final Map<UUID, Long> SWAY = new HashMap<>();

    private LoveForms() {}

    /**
     * SWAY is static and shared by all players in the process, so stale windows survive until they
     * are read, ended or cleared here.
     */
    public static void clearSession() { SWAY.clear(); }

    /**
     * Only forms 1, 2, 3, 5 and 6 exist here, and any other number returns false with nothing
     * done, so a caller can tell whether this class handled the form.
     */
    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        return switch (def.number()) {
            case 1 -> { firstLove(p, def, damage); yield true; }
            case 2 -> { lovePangs(p, def, damage); yield true; }
            case 3 -> { catloveShower(p, def, damage); yield true; }
            case 5 -> { swayingLove(p, def, damage); yield true; }
            case 6 -> { catLeggedWinds(p, def, damage); yield true; }
            default -> false;
        };
    }

    // ──────────────────────────────────────────────────────────────
    // Form 1 — First Love: dash to the nearest target ahead and whip
    // it once per hit.
    // ──────────────────────────────────────────────────────────────

    private static void firstLove(ServerPlayer p, FormDef def, float damage) {
        // The target is chosen once and the lambdas below capture it, so later beats keep
        // following this entity even after it moves away.
        LivingEntity target = nearest(p, def.a());
        Vec3 flat = FormExecutor.flatLook(p);
        if (target != null) {
            // Close in, stopping about two blocks short.
            Vec3 to = new Vec3(target.m_20185_() - p.m_20185_(), 0, target.m_20189_() - p.m_20189_());
            // The dash covers the distance minus two, so a target 6 blocks away gives a 4 block
            // dash, and one within 2.5 blocks leaves the player where they are.
            if (to.m_82553_() > 2.5)
                ThunderForms.dashMove(p, to.m_82541_(), to.m_82553_() - 2.0);
        }
        // aim0 is computed now and used later only if there is no target or the target has died,
        // so the whips then keep striking this fixed point.
        Vec3 aim0 = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0)
                : p.m_20182_().m_82520_(0, 1.2, 0).m_82549_(flat.m_82490_(3.0));

        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            // Beat k fires k * interval ticks after the call, and beat 0 runs at once inside this
            // method.
            at(i * def.interval(), () -> {
                // A scheduled beat can outlive its player, so a dead player ends that beat.
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 aim = target != null && target.m_6084_()
                        ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0) : aim0;
                // Every third strike, step 50 degrees around the target.
                if (target != null && k % 3 == 2) {
                    // The offset from target to player is flattened and turned 50 degrees, then
                    // the spot sits 2 blocks from the target. Beats 2 and 8 turn +50 and beat 5
                    // turns -50.
                    Vec3 around = MoonForms.rotY(p.m_20182_().m_82546_(target.m_20182_())
                            .m_82542_(1, 0, 1).m_82541_(), k % 2 == 0 ? 50.0 : -50.0);
                    Vec3 spot = target.m_20182_().m_82549_(around.m_82490_(2.0));
                    Vec3 mv = new Vec3(spot.f_82479_ - p.m_20185_(), 0, spot.f_82481_ - p.m_20189_());
                    // Moves smaller than about 0.22 blocks (squared length 0.05) are skipped.
                    if (mv.m_82556_() > 0.05) ThunderForms.dashMove(p, mv.m_82541_(), mv.m_82553_());
                }

                // Each strike varies its curl and roll so consecutive
                // whips swing in different directions.
                Vec3 from = p.m_20182_().m_82520_(0, 1.3, 0);
                // The curl flips sign each beat and grows with k % 3: beats 0 to 3 curl 0.18,
                // -0.36, 0.54, -0.18. The roll k*47%180-90 stays within -90 to 89, giving -90,
                // -43, 4 and 51 for the same beats.
                whipAt(level, from, aim, from.m_82554_(aim) + 1.5,
                        (k % 2 == 0 ? 0.18 : -0.18) * (1 + k % 3), k * 47 % 180 - 90, 0.12, 9);

                // Hit the tracked target, or anything near the aim point
                // once it is gone.
                if (target != null && target.m_6084_())
                    FormExecutor.hit(p, BR, target, damage);
                else
                    for (LivingEntity e : FormExecutor.targetsAround(p, aim, 2.2))
                        FormExecutor.hit(p, BR, e, damage);

                // Small hearts fall on beats 0, 3, 6 and so on, and the last beat adds a larger
                // burst. Cracks play on even beats, their pitch rising 0.03 per beat.
                if (k % 3 == 0)
                    SlashFx.hearts(level, aim, 0.5, 4, 14);
                if (k == def.hits() - 1)
                    SlashFx.hearts(level, aim, 1.3, 10, 22);
                if (k % 2 == 0)
                    crack(level, from, 0.6F, 1.3F + k * 0.03F);
            });
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Form 2 — Love Pangs: hop to the target's flank each beat and
    // whip it.
    // ──────────────────────────────────────────────────────────────

    private static void lovePangs(ServerPlayer p, FormDef def, float damage) {
        // With no target, center is a point 3 blocks ahead, fixed when the form starts.
        LivingEntity target = nearest(p, def.a());
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 center = target != null ? target.m_20182_()
                : p.m_20182_().m_82549_(flat.m_82490_(3.0));
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = target != null && target.m_6084_() ? target.m_20182_() : center;
                // Move a quarter turn around the center each beat.
                Vec3 rel = p.m_20182_().m_82546_(c).m_82542_(1, 0, 1);
                // If the player stands on the center the offset has no direction, so the reversed
                // look is used to keep the rotation defined.
                Vec3 dir0 = rel.m_82556_() < 1.0E-3 ? flat.m_82490_(-1) : rel.m_82541_();
                // Rotating the offset 90 degrees and scaling it to 2.4 puts each beat's spot a
                // quarter turn around the center, so four beats circle it once.
                Vec3 spot = c.m_82549_(MoonForms.rotY(dir0, 90.0).m_82490_(2.4))
                        .m_82520_(0, k % 2 == 0 ? 0.0 : 0.6, 0);
                Vec3 mv = new Vec3(spot.f_82479_ - p.m_20185_(), 0, spot.f_82481_ - p.m_20189_());
                if (mv.m_82556_() > 0.05) ThunderForms.dashMove(p, mv.m_82541_(), mv.m_82553_());

                Vec3 from = p.m_20182_().m_82520_(0, 1.2, 0);
                Vec3 aim = c.m_82520_(0, 1.0, 0);
                // The length is fixed at 7.5 rather than the distance to the aim point, and curl
                // and roll flip sign each beat so the whips alternate sides.
                whipAt(level, from, aim, 7.5, k % 2 == 0 ? 0.95 : -0.95,
                        k % 2 == 0 ? 10F : -10F, 0.13, 14);
                // Damage goes to everything within 2.6 of a point one block above the center, so
                // others near the target are hit too.
                for (LivingEntity e : FormExecutor.targetsAround(p, aim, 2.6))
                    FormExecutor.hit(p, BR, e, damage);
                SlashFx.hearts(level, aim.m_82520_(0, 0.6, 0), 0.6, 5, 14);
                crack(level, from, 0.7F, 1.1F + k * 0.08F);
            });
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Form 3 — Catlove Shower: sideways hops with whips fanned out
    // above the front.
    // ──────────────────────────────────────────────────────────────

    private static void catloveShower(ServerPlayer p, FormDef def, float damage) {
        // The effect lasts for every beat plus 4 ticks, for example 5 hits at interval 4 gives 24
        // ticks.
        int ticks = def.hits() * def.interval() + 4;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, 1, false, false, true));
        ServerLevel soundLevel = p.m_284548_();
        soundLevel.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11785_,
                SoundSource.PLAYERS, 0.5F, 1.5F);
        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                // The look is read again on each beat, so turning the camera between beats steers
                // the hops and the fan.
                Vec3 flat = FormExecutor.flatLook(p);
                // Hop sideways, alternating sides each beat.
                Vec3 side = MoonForms.rotY(flat, k % 2 == 0 ? 90.0 : -90.0);
                ThunderForms.dashMove(p, side, 1.6);
                p.m_20334_(p.m_20184_().f_82479_, 0.42, p.m_20184_().f_82481_);
                p.f_19864_ = true;
                p.f_19789_ = 0;

                // Three whips fanned out in front.
                Vec3 c = p.m_20182_().m_82520_(0, 1.6, 0);
                float yaw = SlashFx.yawOf(flat);
                for (int j = 0; j < 3; j++) {
                    // The three whips sit 40 degrees apart around the look, and the whole fan
                    // turns a further 15 degrees each beat. Their rolls are 65, 90 and 115, and
                    // their curls are -0.45, -0.55 and -0.65.
                    float y2 = yaw + (j - 1) * 40 + k * 15;
                    SlashFx.whip(level, c.m_82520_(0, 0.8, 0), y2, -25F, 90 + (j - 1) * 25,
                            def.a() * 1.2, 0.12, -0.45 - 0.1 * j, 12);
                }
                // Hits are centred 1.5 blocks ahead of the whip origin and 0.6 lower, with a
                // radius equal to def.a().
                for (LivingEntity e : FormExecutor.targetsAround(p,
                        c.m_82549_(flat.m_82490_(1.5)).m_82520_(0, -0.6, 0), def.a())) {
                    FormExecutor.hit(p, BR, e, damage);
                    SlashFx.hearts(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.7, 0), 0.5, 4, 12);
                }
                crack(level, c, 0.7F, 1.2F + k * 0.07F);
            });
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Form 5 — Swaying Love: sidestep, a fan of five whips, and a
    // short sway window that counters the next attacker.
    // ──────────────────────────────────────────────────────────────

    private static void swayingLove(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        // The window ends 24 ticks after the form is used and is read back by isSwaying. Using the
        // form again replaces the old end tick.
        SWAY.put(p.m_20148_(), level.m_46467_() + 24);
        Vec3 flat = FormExecutor.flatLook(p);
        // The sidestep side is chosen at random by the player's random source.
        Vec3 side = MoonForms.rotY(flat, p.m_217043_().m_188499_() ? 90.0 : -90.0);
        ThunderForms.dashMove(p, side, 1.2);
        Vec3 from = p.m_20182_().m_82520_(0, 1.2, 0);
        float yaw = SlashFx.yawOf(flat);
        for (int j = 0; j < 5; j++) {
            // The five whips fan out at -56, -28, 0, 28 and 56 degrees of yaw, with pitch from -12
            // to 12 and roll from -60 to 60. Their curls are 0.25, -0.4, 0.35, -0.3 and 0.45.
            float yj = yaw + (j - 2) * 28;
            SlashFx.whip(level, from, yj, (j - 2) * 6, (j - 2) * 30, def.a(),
                    0.13, (j % 2 == 0 ? 0.35 : -0.35) + (j - 2) * 0.05, 14);
        }
        // Unlike the beat forms, this damage is dealt once, at the moment the form runs.
        for (LivingEntity e : BasicAttack.arcTargets(p, from, flat, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, damage);
            SlashFx.hearts(level, e.m_20182_().m_82520_(0, e.m_20206_() * 0.7, 0), 0.7, 6, 16);
        }
        crack(level, from, 1.0F, 1.0F);
    }

    // ──────────────────────────────────────────────────────────────
    // Form 6 — Cat-Legged Winds: a leap, then whips spinning around
    // the player that also destroy nearby projectiles.
    // ──────────────────────────────────────────────────────────────

    private static void catLeggedWinds(ServerPlayer p, FormDef def, float damage) {
        ServerLevel soundLevel = p.m_284548_();
        // Leap forward and up.
        Vec3 look = FormExecutor.flatLook(p);
        // The horizontal speed is half the flat look and the vertical speed is 0.65, which
        // replaces any speed the player already had.
        p.m_20334_(look.f_82479_ * 0.5, 0.65, look.f_82481_ * 0.5);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        // This effect lasts 24 ticks whatever def.hits() and def.interval() are.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 24, 0, false, false, false));
        soundLevel.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                SoundEvents.f_11785_, SoundSource.PLAYERS, 0.5F, 1.7F);

        for (int i = 0; i < def.hits(); i++) {
            final int k = i;
            at(i * def.interval(), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);

                // Each beat turns the whips a further 72 degrees.
                float yaw = p.m_146908_() + k * 72;
                SlashFx.whip(level, c, yaw, 10 - k * 5, 75F,
                        def.a() * 1.5, 0.14, k % 2 == 0 ? 0.85 : -0.85, 16);
                // The second whip is set 150 degrees from the first and curls against it.
                SlashFx.whip(level, c, yaw + 150, -10F, 20F,
                        def.a() * 1.2, 0.11, k % 2 == 0 ? -0.6 : 0.6, 14);

                // Destroy projectiles in range that the player doesn't own.
                for (Projectile pr : level.m_6443_(Projectile.class,
                        new AABB(c, c).m_82400_(def.a()), x -> x.m_19749_() != p)) {
                    SlashFx.hearts(level, pr.m_20182_(), 0.4, 3, 10);
                    pr.m_146870_();
                }

                for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a()))
                    FormExecutor.hit(p, BR, e, damage);

                // Bigger heart burst on the last beat.
                if (k == def.hits() - 1)
                    SlashFx.hearts(level, c.m_82520_(0, 1.0, 0), 1.4, 12, 22);

                crack(level, c, 0.8F, 1.0F + k * 0.08F);
            });
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Sway state.
    // ──────────────────────────────────────────────────────────────

    public static boolean isSwaying(Entity e) {
        // The end tick is checked against the entity's own level time, and an expired entry is
        // removed here, so the map is cleaned only when it is read.
        Long until = SWAY.get(e.m_20148_());
        if (until == null) return false;
        if (e.m_9236_().m_46467_() >= until) { SWAY.remove(e.m_20148_()); return false; }
        return true;
    }

    public static void endSway(Entity e) { SWAY.remove(e.m_20148_()); }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_ || !(victim instanceof ServerPlayer p)
                || !isSwaying(p)) return;
        // Damage carrying this tag passes through the sway untouched, and the window stays open.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        Entity src = event.getSource().m_7639_();
        // The attack is cancelled before the attacker is checked, so any other source, such as a
        // distant or non-living one, is also blocked without ending the window.
        event.setCanceled(true);
        if (!(src instanceof LivingEntity attacker) || attacker == p
                || !attacker.m_6084_() || attacker.m_20270_(p) > 8.0F) return;
        // A counter uses up the window, so only one attacker is countered per sway.
        SWAY.remove(p.m_20148_());
        // Counter-slash on the next tick.
        FormScheduler.schedule(1, () -> {
            // Either side may have died during the one tick wait, and then the counter is dropped.
            if (!p.m_6084_() || !attacker.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            Vec3 from = p.m_20182_().m_82520_(0, 1.2, 0);
            Vec3 aim = attacker.m_20182_().m_82520_(0, attacker.m_20206_() * 0.6, 0);
            whipAt(level, from, aim, from.m_82554_(aim) + 2.0, 0.4, 30F, 0.15, 14);
            whipAt(level, from, aim, from.m_82554_(aim) + 2.0, -0.4, -30F, 0.12, 12);
            // The counter ignores the form's damage and deals 1.6 times the sword's base damage,
            // for example 8 becomes 12.8.
            float dmg = (float) (SwordRules.baseDamage(p) * 1.6);
            FormExecutor.hit(p, BR, attacker, dmg);
            SlashFx.hearts(level, aim, 1.1, 8, 20);
            crack(level, from, 1.0F, 0.9F);
        });
    }

    // ──────────────────────────────────────────────────────────────
    // Helpers.
    // ──────────────────────────────────────────────────────────────

    private static void at(int delay, Runnable r) {
        // A delay of zero or less runs the beat inside the current call rather than through the
        // scheduler.
        if (delay <= 0) r.run(); else FormScheduler.schedule(delay, r);
    }

    /**
     * Whip a crescent from {@code from} toward {@code aim}, pitched so it
     * points at the aim point.
     */
    static void whipAt(ServerLevel level, Vec3 from, Vec3 aim, double len, double curl,
                       float roll, double width, int life) {
        Vec3 d = aim.m_82546_(from);
        // When the two points nearly coincide the direction falls back to +z, which keeps the
        // direction defined before it is normalized.
        if (d.m_82556_() < 1.0E-4) d = new Vec3(0, 0, 1);
        d = d.m_82541_();
        float yaw = SlashFx.yawOf(d);
        // The clamp keeps asin within its domain if rounding pushes the unit vector's y slightly
        // past 1. Straight up gives a pitch of -90 and level gives 0.
        float pitch = (float) -Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, d.f_82480_))));
        SlashFx.whip(level, from, yaw, pitch, roll, len, width, curl, life);
    }

    private static LivingEntity nearest(ServerPlayer p, double range) {
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 pos = p.m_20182_();
        // Candidates come from a cube of half-size range around the player and must pass
        // isValidTarget. A dot product above 0.1 with the flat look keeps those within about 84
        // degrees of facing, and the closest one is returned, or null if none qualify.
        return p.m_9236_().m_6443_(LivingEntity.class,
                new AABB(pos, pos).m_82400_(range),
                e -> FormExecutor.isValidTarget(p, e)
                        && e.m_20182_().m_82546_(pos).m_82541_().m_82526_(flat) > 0.1).stream()
                .min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
    }

    /** Three layered crack sounds played for each slash. */
    private static void crack(ServerLevel level, Vec3 at, float volume, float pitch) {
        // The first sound takes the given volume and pitch.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_,
                SoundSource.PLAYERS, volume, pitch);
        // The second sound plays at 0.8 of both.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11941_,
                SoundSource.PLAYERS, volume * 0.8F, pitch * 0.8F);
        // The third sound plays at half volume and a fixed 1.6 pitch, so the pitch argument does
        // not change it.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_144243_,
                SoundSource.PLAYERS, volume * 0.5F, 1.6F);
    }
}
