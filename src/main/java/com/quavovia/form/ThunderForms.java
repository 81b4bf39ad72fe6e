/*
 * Runs the thunder-breathing sword forms on the server: their stance charge, their movement, their
 * hits and their lightning effects. A static map keyed by player UUID counts the ticks each player
 * spends in stance, and `onServerTick` advances or drops that count at the end of every server
 * tick. `perform` dispatches a form by number, reads `charged` to choose a shorter windup, then
 * clears the stance. `useSix` and `trySix` check, spend and time the special sixth form before
 * `six` schedules its chained dashes. Delayed steps go through `FormScheduler`, and the helpers at
 * the bottom share the dash movement, sounds and particle patterns.
 */
package com.quavovia.form;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.SwordRules;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.registry.ModEnchantments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class ThunderForms {

    /**
     * Colours are packed 32-bit ints with the top byte FF, passed as the colour argument to the
     * SlashFx calls.
     */
    public static final int YELLOW = 0xFFFFD84A;
    public static final int PALE   = 0xFFFFF4C0;
    public static final int GOLD   = 0xFFFFB020;
    public static final int ORANGE = 0xFFFF8A26;
    public static final int BLUE   = 0xFF8FD8FF;

    /**
     * Every slayer check compares against this breathing, and every hit call passes it.
     */
    private static final Breathing BR = Breathing.THUNDER;

    /**
     * `six` reads `hits()` and `interval()` for the timing of the dash chain, `a()` for the length
     * of the fallback hop and `b()` for the hit width. `trySix` reads `cost()`, `cooldown()` and
     * `mult()`.
     */
    public static final FormDef SIX = new FormDef(BR, 102, 30.0F, FormDef.scaled(260), FormKind.DASH,
            6.0, 1.4, 0.9, 6, 2);
    /**
     * Cooldown slot index given to `readyAt` and `setFormCooldown` for the sixth form.
     */
    public static final int SIX_SLOT = 15;
    /**
     * `trySix` unlocks the sixth form only once `formUses(0)` reaches this count.
     */
    public static final int SIX_REQUIRED_USES = 10;

    /**
     * Ticks of stance needed before `charged` returns true. The crackle also grows from one bolt
     * to three at this count.
     */
    public static final int STANCE_CHARGE = 8;
    /**
     * Ticks in stance per player UUID, shared across all players. Only positive counts are stored.
     * An entry is removed when the player leaves stance, performs a form, or uses the sixth form,
     * and `clearSession` removes every entry.
     */
    private static final Map<UUID, Integer> STANCE = new HashMap<>();

    /**
     * Empties every counter at once, so every player starts uncharged.
     */
    public static void clearSession() { STANCE.clear(); }

    /* -------------------- stance -------------------- */

    public static boolean inStance(ServerPlayer p) {
        // Returns true only when the first player check holds, the player is not guarding,
        // `SwordRules` allows the sword, and the capability resolves to a slayer using thunder. A
        // missing capability gives false.
        if (!p.m_6047_() || NichirinSwordItem.isGuarding(p)) return false;
        if (!SwordRules.allowed(p)) return false;
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        return d != null && d.isSlayer() && d.breathing() == BR;
    }

    public static boolean charged(ServerPlayer p) {
        // A player with no entry counts as 0 and so is not charged.
        return STANCE.getOrDefault(p.m_20148_(), 0) >= STANCE_CHARGE;
    }

    public static void setStance(ServerPlayer p, int ticks) {
        // Zero or a negative count removes the entry instead of storing it, which keeps the map
        // free of non-positive values.
        if (ticks <= 0) STANCE.remove(p.m_20148_()); else STANCE.put(p.m_20148_(), ticks);
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so the stance advances by exactly one per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            // Leaving stance for a single tick resets the charge to zero.
            if (!inStance(p)) { STANCE.remove(p.m_20148_()); continue; }
            // `merge` stores 1 for a new entry and adds 1 otherwise, and `t` is the new count. A
            // player's first qualifying tick gives t = 1, and charge is reached at t = 8.
            int t = STANCE.merge(p.m_20148_(), 1, Integer::sum);
            ServerLevel level = p.m_284548_();

            // Fires every third tick: t = 3 and 6 draw one bolt each, while t = 9, 12 and later
            // draw three.
            if (t % 3 == 0) crackle(level, p.m_20182_(), t >= STANCE_CHARGE ? 3 : 1, 0.9, 6);
            // The equality test plays the charge cue once per stance, because the count keeps
            // rising past 8 while the player holds the stance.
            if (t == STANCE_CHARGE) {
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_12517_,
                        SoundSource.PLAYERS, 0.4F, 1.8F);
                SlashFx.spark(level, p.m_20182_().m_82520_(0, 0.9, 0), 0.8, YELLOW);
            }
            // Every 20 ticks a quiet sound marks that the stance is still held.
            if (t % 20 == 0) {
                level.m_5594_(null, p.m_20183_(), SoundEvents.f_11698_,
                        SoundSource.PLAYERS, 0.25F, 2.0F);
            }
        }
    }

    /** Small jagged crackling at the feet - a constant aura while charging. */
    private static void crackle(ServerLevel level, Vec3 feet, int count, double radius, int life) {
        // Each bolt starts at a random point in a square of side 2 × radius around the feet, 0.05
        // to 0.55 above them. It ends up to 0.6 away on each horizontal axis and up to 0.5 higher,
        // with a random pick between YELLOW and PALE.
        var r = level.f_46441_;
        for (int i = 0; i < count; i++) {
            Vec3 a = feet.m_82520_((r.m_188500_() - 0.5) * radius * 2, 0.05 + r.m_188500_() * 0.5,
                    (r.m_188500_() - 0.5) * radius * 2);
            Vec3 b = a.m_82520_((r.m_188500_() - 0.5) * 1.2, r.m_188500_() * 0.5,
                    (r.m_188500_() - 0.5) * 1.2);
            SlashFx.bolt(level, a, b, 0.04, 0.12, 0, r.m_188499_() ? YELLOW : PALE, life);
        }
    }

    /* -------------------- execution -------------------- */

    public static boolean perform(ServerPlayer p, FormDef def, float damage) {
        // Forms 1 and 101 share `thunderclap`, and the flag selects the stronger variant. Being
        // charged cuts the windup of form 1 from 2 ticks to none, of form 101 from 4 to none, and
        // of form 7 from 6 to 3. An unknown number returns false and leaves the stance untouched.
        switch (def.number()) {
            case 1 -> withWindup(p, charged(p) ? 0 : 2, () -> thunderclap(p, def, damage, false));
            case 2 -> riceSpirit(p, def, damage);
            case 3 -> thunderSwarm(p, def, damage);
            case 4 -> distantThunder(p, def, damage);
            case 5 -> heatLightning(p, def, damage);
            case 6 -> rumbleAndFlash(p, def, damage);
            case 7 -> withWindup(p, charged(p) ? 3 : 6, () -> flameThunderGod(p, def, damage));
            case 101 -> withWindup(p, charged(p) ? 0 : 4, () -> thunderclap(p, def, damage, true));
            default -> { return false; }
        }
        // `charged` has already been read in the case arguments, so clearing the stance here does
        // not shorten the current windup. The stance is cleared even when the move itself runs
        // later through the scheduler.
        STANCE.remove(p.m_20148_());
        return true;
    }

    private static void withWindup(ServerPlayer p, int ticks, Runnable move) {
        // With no windup the move runs at once, in the same call.
        if (ticks <= 0) { move.run(); return; }
        // The effect lasts one tick longer than the windup, so it is still active on the tick the
        // move fires.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks + 1, 6, false, false, false));
        ServerLevel level = p.m_284548_();
        // The crackle lifetime is set to ticks + 4 so the first burst outlasts the windup.
        crackle(level, p.m_20182_(), 4, 0.8, ticks + 4);
        level.m_5594_(null, p.m_20183_(), SoundEvents.f_12517_, SoundSource.PLAYERS, 0.5F, 1.9F);
        // Schedules crackles on ticks 1 to ticks − 1. With ticks = 6 that gives five crackles on
        // ticks 1 to 5 and the move on tick 6.
        for (int i = 1; i < ticks; i++)
            FormScheduler.schedule(i, () -> { if (p.m_6084_()) crackle(p.m_284548_(), p.m_20182_(), 3, 0.7, 4); });
        // Each scheduled step checks `p.m_6084_()` again when it fires, so a player who fails that
        // check by then gets neither the crackle nor the move.
        FormScheduler.schedule(ticks, () -> { if (p.m_6084_()) move.run(); });
    }

    /* -------------------- 1. thunderclap -------------------- */

    private static void thunderclap(ServerPlayer p, FormDef def, float damage, boolean godspeed) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 start = p.m_20182_();

        // Power 2 doubles the dust and spark counts for the godspeed variant.
        kickOff(level, start, godspeed ? 2 : 1);
        // `dashMove` moves the player at once and returns the point actually reached. That point
        // can fall short of `def.a()` at a wall, and all later effects and the hit line use it.
        Vec3 end = dashMove(p, flat, def.a());
        Vec3 off = new Vec3(0, 1.0, 0);

        // lightning streaking along the dash path
        lightningPath(level, start, end, godspeed ? 3 : 2, godspeed ? 1.6 : 1.0, YELLOW);
        if (godspeed) {
            groundCracks(level, start, end);
            // bright flash at the destination
            SlashFx.flash(level, end, 0.35, 24, PALE, 6);
        }

        // crescent just behind the end of the dash
        float yaw = SlashFx.yawOf(flat.m_82490_(-1));
        // The slash sits one block up and is pulled back along the dash by 35% of its length. With
        // `a()` = 8 it lands 2.8 blocks behind the end point.
        Vec3 slashAt = end.m_82549_(off).m_82546_(flat.m_82490_(def.a() * 0.35));
        // Two crescents face back along the dash: a coloured outer arc and a thinner white inner
        // arc with a smaller radius.
        SlashFx.arc(level, slashAt, yaw + 180, 0, godspeed ? 12 : 6, def.a() * 0.4,
                godspeed ? 1.6 : 1.1, 20, YELLOW, 10, false);
        SlashFx.arc(level, slashAt, yaw + 180, 0, godspeed ? -10 : -4, def.a() * 0.36,
                0.4, 18, 0xFFFFFFFF, 8, false);

        // Damages along the whole travelled segment at a height of 1.0, with width `def.b()`.
        FormExecutor.hitLine(p, BR, start.m_82549_(off), end.m_82549_(off), def.b(), damage);
        crack(level, end, godspeed ? 1.0F : 0.7F);
    }

    /* -------------------- special sixth form -------------------- */

    public static FormExecutor.Result useSix(ServerPlayer p) {
        // `d` may be null, and `trySix` turns a null into NOT_SLAYER.
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        var r = trySix(p, d);

        // Each failure shows its own action-bar message. NOT_SLAYER reaches the empty default and
        // shows nothing.
        switch (r) {
            case NO_SWORD -> p.m_5661_(Component.m_237115_("message.quavovia.need_sword")
                    .m_130940_(ChatFormatting.RED), true);
            case NO_BREATH -> p.m_5661_(Component.m_237115_("message.quavovia.no_breath")
                    .m_130940_(ChatFormatting.RED), true);
            case COOLDOWN -> p.m_5661_(Component.m_237115_("message.quavovia.cooldown")
                    .m_130940_(ChatFormatting.GRAY), true);
            case GUARDING -> p.m_5661_(Component.m_237115_("message.quavovia.guarding")
                    .m_130940_(ChatFormatting.GRAY), true);
            case LOCKED -> p.m_5661_(Component.m_237110_("message.quavovia.six_locked",
                    d == null ? 0 : d.formUses(0), SIX_REQUIRED_USES).m_130940_(ChatFormatting.GRAY), true);
            case OK -> p.m_5661_(FormExecutor.formTitleOf(SIX).m_6881_()
                    .m_130940_(ChatFormatting.YELLOW), true);
            default -> { }
        }
        // Syncs after every attempt by a player who has data and is not rejected as a non-slayer,
        // including attempts that fail.
        if (d != null && r != FormExecutor.Result.NOT_SLAYER) ModNetwork.sync(p);
        return r;
    }

    public static FormExecutor.Result trySix(ServerPlayer p, SlayerData d) {
        // The order of the checks decides which message the player sees. Breath is spent only
        // after the sword, guard, unlock and cooldown checks all pass, so a blocked attempt
        // reaches `consumeBreath` for none of them.
        if (d == null || !d.isSlayer() || d.breathing() != BR)
            return FormExecutor.Result.NOT_SLAYER;
        if (!SwordRules.allowed(p)) return FormExecutor.Result.NO_SWORD;
        if (NichirinSwordItem.isGuarding(p)) return FormExecutor.Result.GUARDING;
        if (d.formUses(0) < SIX_REQUIRED_USES) return FormExecutor.Result.LOCKED;
        // Cooldowns are compared in level game-time ticks.
        long now = p.m_9236_().m_46467_();
        if (now < d.readyAt(SIX_SLOT)) return FormExecutor.Result.COOLDOWN;
        if (!d.consumeBreath(SIX.cost() * ModEnchantments.breathCostMult(p)))
            return FormExecutor.Result.NO_BREATH;

        // Sets two timers: the sixth-form slot until now + `cooldown()`, and a general lock 6
        // ticks long.
        d.setFormCooldown(SIX_SLOT, now + SIX.cooldown());
        d.setCooldownUntil(now + 6);
        // Damage is worked out once here, so every hop in the chain deals the same amount.
        float damage = (float) (SwordRules.baseDamage(p) * SIX.mult());

        FormFx.sound(p.m_284548_(), BR, p.m_20182_());
        // Using the sixth form also spends any charged stance.
        STANCE.remove(p.m_20148_());
        six(p, damage);
        return FormExecutor.Result.OK;
    }

    /** Chain of dashes through the targets in front, nearest first, cycling when there are fewer targets than hits. */
    private static void six(ServerPlayer p, float damage) {
        // Targets are gathered once, at cast time, inside a cube reaching 14 blocks from the
        // origin. A target is kept only if its direction from the origin has a dot product above
        // −0.1 with the flat look, which admits the front and the sides.
        Vec3 flat0 = FormExecutor.flatLook(p);
        Vec3 origin = p.m_20182_();
        List<LivingEntity> targets = new ArrayList<>(p.m_9236_().m_6443_(LivingEntity.class,
                new AABB(origin, origin).m_82400_(14),
                e -> FormExecutor.isValidTarget(p, e)
                        && e.m_20182_().m_82546_(origin).m_82541_().m_82526_(flat0) > -0.1));
        // Sorts by squared distance to the player, so hop 0 goes to the nearest target.
        targets.sort(Comparator.comparingDouble(e -> e.m_20280_(p)));

        kickOff(p.m_284548_(), origin, 2);
        // Hop k fires after max(1, k × interval) ticks. With an interval of 2 and six hits that
        // gives ticks 1, 2, 4, 6, 8 and 10; the first two hops are only one tick apart because of
        // the clamp.
        for (int k = 0; k < SIX.hits(); k++) {
            int hop = k;
            FormScheduler.schedule(Math.max(1, k * SIX.interval()), () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 from = p.m_20182_();

                // Targets repeat in order when there are fewer of them than hops. With two targets
                // and six hits the order is A, B, A, B, A, B.
                LivingEntity t = targets.isEmpty() ? null : targets.get(hop % targets.size());
                Vec3 dest;
                if (t != null && t.m_6084_()) {
                    // stand just past the target in the direction of approach
                    Vec3 through = t.m_20182_().m_82546_(from);
                    Vec3 dir = new Vec3(through.f_82479_, 0, through.f_82481_);
                    // If the player is almost directly above or below the target, the flat look is
                    // used so the dash still has a direction.
                    dir = dir.m_82556_() < 1e-4 ? flat0 : dir.m_82541_();
                    // Lands 1.6 blocks past the target along the line of approach.
                    dest = t.m_20182_().m_82549_(dir.m_82490_(1.6));
                } else {
                    // A missing or dead target gives a zig-zag hop instead: 48° to one side on
                    // even hops and to the other on odd hops, `SIX.a()` long.
                    dest = from.m_82549_(MoonForms.rotY(flat0, hop % 2 == 0 ? 48 : -48).m_82490_(SIX.a()));
                }

                // Only the horizontal offset counts, capped at 12 blocks. Under 0.3 blocks the
                // player is not moved, and `end` stays at `from`.
                Vec3 move = new Vec3(dest.f_82479_ - from.f_82479_, 0, dest.f_82481_ - from.f_82481_);
                double dist = Math.min(12.0, move.m_82553_());
                Vec3 end = dist < 0.3 ? from : dashMove(p, move.m_82541_(), dist);

                lightningPath(level, from, end, 2, 1.0, YELLOW);
                SlashFx.spark(level, end.m_82520_(0, 1.0, 0), 2.2, PALE);
                SlashFx.spark(level, end.m_82520_(0, 1.0, 0), 1.4, YELLOW);

                Vec3 off = new Vec3(0, 1.0, 0);
                FormExecutor.hitLine(p, BR, from.m_82549_(off), end.m_82549_(off), SIX.b(), damage);
                crack(level, end, 0.55F);
            });
        }
    }

    /* -------------------- 2. rice spirit -------------------- */

    private static void riceSpirit(ServerPlayer p, FormDef def, float damage) {
        // A random base yaw is chosen, and each swing turns 72° further, so five swings would go
        // round a full circle. The `k % 2` flag alternates the arc's direction.
        float base = p.m_217043_().m_188501_() * 360;
        for (int i = 0; i < def.hits(); i++) {
            int k = i;
            // `later` runs the first swing (delay 0) at once and schedules the rest.
            later(p, i * def.interval(), () -> {
                ServerLevel level = p.m_284548_();
                var r = p.m_217043_();
                Vec3 c = p.m_20182_().m_82520_(0, 0.9 + (r.m_188500_() - 0.5) * 0.6, 0);
                float yaw = base + k * 72;
                float roll = (r.m_188501_() - 0.5F) * 60;
                SlashFx.arc(level, c, yaw, 0, roll, def.a(), 1.1, 50, YELLOW, 9, k % 2 == 1);
                SlashFx.arc(level, c, yaw, 0, roll, def.a() * 0.92, 0.35, 46, 0xFFFFFFFF, 7, k % 2 == 1);
                // bolt across the two ends of the arc
                Vec3 f = MoonForms.rotY(new Vec3(0, 0, 1), -yaw);
                Vec3 s1 = c.m_82549_(MoonForms.rotY(f, -40).m_82490_(def.a()));
                Vec3 s2 = c.m_82549_(MoonForms.rotY(f, 40).m_82490_(def.a()));
                SlashFx.bolt(level, s1, s2, 0.07, 0.35, 2, YELLOW, 8);

                // Everyone within `def.a()` of the swing centre is hit on every swing, so a target
                // that stays in range is hit once per swing.
                for (LivingEntity e : FormExecutor.targetsAround(p, c, def.a()))
                    FormExecutor.hit(p, BR, e, damage);
                // Only the first swing plays the crack sound.
                if (k == 0) crack(level, p.m_20182_(), 0.6F);
            });
        }
    }

    /* -------------------- 3. thunder swarm -------------------- */

    private static void thunderSwarm(ServerPlayer p, FormDef def, float damage) {
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 start = p.m_20182_();
        // Locks onto the nearest valid target within a 7-block cube whose direction has a dot
        // product above 0.3 with the look, a forward cone. With no such target the circle is
        // centred 3 blocks ahead.
        LivingEntity target = p.m_9236_().m_6443_(LivingEntity.class,
                new AABB(start, start).m_82400_(7),
                e -> FormExecutor.isValidTarget(p, e)
                        && e.m_20182_().m_82546_(start).m_82541_().m_82526_(flat) > 0.3)
                .stream().min(Comparator.comparingDouble(e -> e.m_20280_(p)))
                .orElse(null);
        Vec3 center = target != null ? target.m_20182_() : start.m_82549_(flat.m_82490_(3));

        double radius = 2.8;
        Vec3 rel = start.m_82546_(center);
        // The starting angle is the player's bearing from the centre, so the circling begins where
        // the player already stands.
        double a0 = Math.atan2(rel.f_82481_, rel.f_82479_);
        // One step per tick in total. The angle below sweeps 1.25 turns over all the steps; for
        // example, with 10 steps the last one sits at a0 + 2.5π.
        int steps = def.hits() * def.interval();
        // Height is fixed at the starting y, so the circle stays flat.
        double y = start.f_82480_;

        for (int s = 1; s <= steps; s++) {
            int k = s;
            later(p, s - 1, () -> {
                ServerLevel level = p.m_284548_();
                double ang = a0 + (Math.PI * 2 * k / steps) * 1.25;
                Vec3 from = p.m_20182_();
                Vec3 to = new Vec3(center.f_82479_ + Math.cos(ang) * radius, y,
                        center.f_82481_ + Math.sin(ang) * radius);
                // The player is placed only when the level check on the shifted bounding box
                // passes. Otherwise the player stays put for this step, and the bolt and residue
                // span a zero-length segment.
                if (level.m_45756_(p, p.m_20191_().m_82383_(to.m_82546_(from)))) place(p, to, center);

                Vec3 now = p.m_20182_();
                SlashFx.bolt(level, from.m_82520_(0, 1.0, 0), now.m_82520_(0, 1.0, 0), 0.09, 0.3, 1, YELLOW, 12);
                residue(level, from, now, 1, 18);

                // crescent facing the center
                Vec3 toC = center.m_82546_(now);
                SlashFx.arc(level, center.m_82520_(0, 1.0, 0).m_82546_(toC.m_82541_().m_82490_(1.2)),
                        SlashFx.yawOf(toC), 0, k % 2 == 0 ? 35 : -35,
                        1.8, 0.7, 55, YELLOW, 7, k % 2 == 0);

                // Damage lands on every interval-th step. With an interval of 3 and 12 steps that
                // is steps 3, 6, 9 and 12, giving `hits()` pulses of area damage with radius 3.4
                // around the centre.
                if (k % def.interval() == 0) {
                    for (LivingEntity e : FormExecutor.targetsAround(p, center.m_82520_(0, 1.0, 0), radius + 0.6))
                        FormExecutor.hit(p, BR, e, damage);
                    crack(level, now, 0.45F);
                }
            });
        }
    }

    /* -------------------- 4. distant thunder -------------------- */

    private static void distantThunder(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 eye = p.m_146892_();
        Vec3 look = p.m_20154_();

        // step along the look ray until a solid block or a target
        Vec3 hitAt = eye.m_82549_(look.m_82490_(def.a()));
        // Samples the look ray every 0.5 blocks and stops at the first sample that is blocked or
        // lies within 0.8 of a valid target.
        for (double t = 0.5; t <= def.a(); t += 0.5) {
            Vec3 at = eye.m_82549_(look.m_82490_(t));
            boolean blocked = !level.m_8055_(BlockPos.m_274446_(at))
                    .m_60812_(level, BlockPos.m_274446_(at)).m_83281_();
            boolean entity = !level.m_6443_(LivingEntity.class,
                    new AABB(at, at).m_82400_(0.8), e -> FormExecutor.isValidTarget(p, e)).isEmpty();
            if (blocked || entity) { hitAt = at; break; }
        }
        // The bolt starts 1.2 above the feet and 0.6 ahead, roughly at the sword hand.
        Vec3 hand = p.m_20182_().m_82520_(0, 1.2, 0).m_82549_(FormExecutor.flatLook(p).m_82490_(0.6));

        // far lightning
        SlashFx.bolt(level, hand, hitAt, 0.08, 0.25, 1, PALE, 6);
        SlashFx.streak(level, hand, hitAt, 0.25, YELLOW, 6);
        SlashFx.spark(level, hitAt, 2.6, PALE);
        SlashFx.spark(level, hitAt, 1.6, YELLOW);
        // quick branches around the strike point
        var r = level.f_46441_;
        // Nine random branches, each 2.0 to 3.8 blocks long, with their vertical spread flattened
        // to 0.6.
        for (int i = 0; i < 9; i++) {
            Vec3 dir = new Vec3(r.m_188583_(), r.m_188583_() * 0.6, r.m_188583_()).m_82541_();
            SlashFx.bolt(level, hitAt, hitAt.m_82549_(dir.m_82490_(2.0 + r.m_188500_() * 1.8)),
                    0.07, 0.3, 1, YELLOW, 10 + r.m_188503_(6));
        }
        SlashFx.arc(level, hitAt, r.m_188501_() * 360, 0, 0, def.b(), 0.6, 180, YELLOW, 10, false);

        // Area damage of radius `def.b()` centred on the strike point.
        for (LivingEntity e : FormExecutor.targetsAround(p, hitAt, def.b()))
            FormExecutor.hit(p, BR, e, damage);
        crack(level, hitAt, 0.7F);
        // `hitAt` is reassigned in the loop, so the lambda captures this final copy instead.
        Vec3 at = hitAt;
        FormScheduler.schedule(5, () ->
                level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12090_,
                        SoundSource.PLAYERS, 0.5F, 0.6F));
    }

    /* -------------------- 5. heat lightning -------------------- */

    private static void heatLightning(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 chest = p.m_20182_().m_82520_(0, 1.0, 0);

        // steeply tilted rising cut
        float yaw = SlashFx.yawOf(flat);
        // Both arcs sit 0.4 behind the chest with a roll of 78°, and the inner white arc is
        // slightly smaller. `def.b()` feeds both the arcs and `arcTargets`, so the drawn cut and
        // the hit region change together.
        SlashFx.arc(level, chest.m_82546_(flat.m_82490_(0.4)), yaw, 0, 78, def.a() + 0.4,
                1.4, def.b(), YELLOW, 11, false);
        SlashFx.arc(level, chest.m_82546_(flat.m_82490_(0.4)), yaw, 0, 78, def.a(),
                0.45, def.b() - 5, 0xFFFFFFFF, 8, false);

        // jagged lightning pillar at the striking point
        Vec3 g = p.m_20182_().m_82549_(flat.m_82490_(2.2));
        SlashFx.bolt(level, g, g.m_82549_(flat.m_82490_(1.5)).m_82520_(0, 8, 0), 0.16, 0.6, 4, YELLOW, 13);
        SlashFx.bolt(level, g, g.m_82520_(0, 7, 0), 0.07, 0.4, 2, PALE, 10);
        SlashFx.spark(level, g.m_82520_(0, 0.3, 0), 1.6, YELLOW);

        for (LivingEntity e : BasicAttack.arcTargets(p, chest, flat, def.a(), def.b())) {
            FormExecutor.hit(p, BR, e, damage);
            // Adds 1.0 to vertical velocity rather than setting it, so existing motion is kept.
            e.m_20256_(e.m_20184_().m_82520_(0, 1.0, 0)); // launched into the sky
            e.f_19864_ = true;
        }
        p.m_20334_(flat.f_82479_ * 0.4, 0.85, flat.f_82481_ * 0.4); // leaps up and forward with the cut
        p.f_19864_ = true;
        p.f_19789_ = 0;
        p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, false, false, false));
        crack(level, g, 0.8F);
    }

    /* -------------------- 6. rumble and flash -------------------- */

    private static void rumbleAndFlash(ServerPlayer p, FormDef def, float damage) {
        // Each swing is scheduled through `later`; the first runs at once and the rest run
        // `interval` ticks apart.
        for (int i = 0; i < def.hits(); i++) {
            int k = i;
            later(p, i * def.interval(), () -> {
                ServerLevel level = p.m_284548_();
                var r = p.m_217043_();
                // small lightning bursts around the player
                Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
                for (int j = 0; j < 10; j++) {
                    // The vertical part is |gaussian| × 0.5 − 0.1, so bursts point mostly upward
                    // and only slightly downward.
                    Vec3 dir = new Vec3(r.m_188583_(), Math.abs(r.m_188583_()) * 0.5 - 0.1,
                            r.m_188583_()).m_82541_();
                    SlashFx.bolt(level, c, c.m_82549_(dir.m_82490_(3.0 + r.m_188500_() * (def.a() - 3.0))),
                            0.1, 0.45, 2, j % 3 == 0 ? PALE : YELLOW, 9 + r.m_188503_(6));
                }
                // sweeping horizontal cut
                SlashFx.arc(level, c, r.m_188501_() * 360, 0, (r.m_188501_() - 0.5F) * 30,
                        def.a(), 1.2, 180, YELLOW, 10, k % 2 == 1);

                List<LivingEntity> hits = FormExecutor.targetsAround(p, c, def.a());
                for (LivingEntity e : hits) FormExecutor.hit(p, BR, e, damage);
                // Each swing spawns a lightning entity on at most the first two hit targets, in
                // the order `targetsAround` returns them.
                for (int b = 0; b < Math.min(2, hits.size()); b++) {
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_20219_(Vec3.m_82539_(hits.get(b).m_20183_()));
                        bolt.m_20874_(true);
                        level.m_7967_(bolt);
                    }
                }
                SlashFx.flash(level, c, 0.18, 16, PALE, 4);
                crack(level, p.m_20182_(), 0.8F);
            });
        }
    }

    /* -------------------- 7. flame thunder god -------------------- */

    private static void flameThunderGod(ServerPlayer p, FormDef def, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = FormExecutor.flatLook(p);
        Vec3 start = p.m_20182_();
        // Power 3 gives the largest kick-off burst of the forms.
        kickOff(level, start, 3);

        Vec3 end = dashMove(p, flat, def.a());
        // A vector at 90° to the flat look, used for the sideways sway and for the horns.
        Vec3 side = MoonForms.rotY(flat, 90);
        // serpentine dragon body traced along the dash path, twisted with lightning
        int n = 18;
        Vec3 prev = null;
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // Height is 1.1 + sin(3πt) × 0.9 × (1 − 0.5t), one and a half waves whose size shrinks
            // to half. The sideways offset is cos(2.2πt) × 0.9 × (1 − 0.6t). At t = 0 the point is
            // 1.1 up and 0.9 to the side; at t = 1 it is about 1.1 up and 0.29 to the side.
            Vec3 pt = start.m_165921_(end, t)
                    .m_82520_(0, 1.1 + Math.sin(t * Math.PI * 3) * 0.9 * (1.0 - t * 0.5), 0)
                    .m_82549_(side.m_82490_(Math.cos(t * Math.PI * 2.2) * 0.9 * (1.0 - t * 0.6)));
            if (prev != null) {
                // The body widens along the path, from 0.54 near the start to 1.08 at the head.
                SlashFx.streak(level, prev, pt, 0.9 * (0.6 + t * 0.6), ORANGE, 18);
                SlashFx.streak(level, prev, pt, 0.35, PALE, 14);
                SlashFx.bolt(level, prev, pt, 0.12, 0.45, i % 3 == 0 ? 2 : 0,
                        i % 2 == 0 ? YELLOW : ORANGE, 16 + level.f_46441_.m_188503_(8));
                // Blue flame sparkles fused into the dragon's form
                SlashFx.bolt(level, prev.m_82549_(side.m_82490_(0.4)), pt.m_82549_(side.m_82490_(-0.4)), 0.06, 0.3, 0, BLUE, 12);
                if (i % 3 == 0) level.m_8767_(ParticleTypes.f_123744_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 6, 0.3, 0.3, 0.3, 0.03);
            }
            prev = pt;
        }
        // After the loop `prev` holds the last sample, and it is not null because the loop always
        // runs 19 times.
        Vec3 head = prev;
        // "dragon head" at the end of the path: a cluster of claw and horn-like fragments
        SlashFx.spark(level, head, 3.6, ORANGE);
        SlashFx.spark(level, head, 2.4, PALE);
        float yaw = SlashFx.yawOf(flat);
        SlashFx.arc(level, head.m_82546_(flat.m_82490_(1.4)), yaw, 0, 28, 2.0, 0.8, 50, GOLD, 14, false);
        SlashFx.arc(level, head.m_82546_(flat.m_82490_(1.4)), yaw, 0, -28, 2.0, 0.8, 50, GOLD, 14, true);
        // Two horns, 0.5 to either side and 0.4 up, slant back 1.6 and up 1.4.
        for (int i = 0; i < 2; i++) {
            Vec3 horn = head.m_82549_(side.m_82490_(i == 0 ? 0.5 : -0.5)).m_82520_(0, 0.4, 0);
            SlashFx.bolt(level, horn, horn.m_82546_(flat.m_82490_(1.6)).m_82520_(0, 1.4, 0), 0.08, 0.15, 0, PALE, 16);
        }

        // lightning along the path
        lightningPath(level, start, end, 3, 1.4, GOLD);
        groundCracks(level, start, end);
        SlashFx.flash(level, end, 0.6, 32, ORANGE, 9);

        // broad box around the whole path, narrowed below to the segment
        Vec3 off = new Vec3(0, 1.0, 0);
        // The box is grown by `b() + 1` so that it contains every entity the exact segment test
        // below could accept.
        AABB box = new AABB(start.m_82549_(off), end.m_82549_(off)).m_82400_(def.b() + 1.0);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e1 -> FormExecutor.isValidTarget(p, e1))) {
            // only direct hits - check the closest point on the segment
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() / 2.0F, 0);
            Vec3 seg = end.m_82546_(start);
            // Projects the entity's centre onto the segment and clamps t to the range 0 to 1. The
            // 1e-6 floor keeps a zero-length dash from dividing by zero.
            double t = Math.max(0, Math.min(1, c.m_82546_(start.m_82549_(off)).m_82526_(seg) / Math.max(1e-6, seg.m_82556_())));
            // Hits when the distance to the nearest point is at most `b()` plus half the entity's
            // width. For example, with b = 1.2 and width 0.6, a target 1.5 off the line is just
            // hit.
            if (start.m_82549_(off).m_82549_(seg.m_82490_(t)).m_82554_(c) <= def.b() + e.m_20205_() / 2.0F) {
                FormExecutor.hit(p, BR, e, damage);
                e.m_20254_(4); // sets the target on fire
            }
        }

        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_12090_,
                SoundSource.PLAYERS, 0.9F, 1.3F);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11874_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
        crack(level, end, 1.0F);
    }

    /* ==================== Helpers ==================== */

    private static void later(ServerPlayer p, int delay, Runnable r) {
        // A zero or negative delay runs at once, without the alive check that scheduled runs make.
        if (delay <= 0) r.run();
        else FormScheduler.schedule(delay, () -> { if (p.m_6084_()) r.run(); });
    }

    /** Moves up to distance along dir in 0.25 steps, stepping up small ledges and stopping at walls. */
    public static Vec3 dashMove(ServerPlayer p, Vec3 dir, double distance) {
        Vec3 start = p.m_20182_();
        Vec3 end = start;
        // Takes floor(distance / 0.25) steps. A distance of 6.0 gives 24 steps.
        for (double t = 0.25; t <= distance; t += 0.25) {
            Vec3 step = end.m_82549_(dir.m_82490_(0.25));
            Vec3 next = null;
            // Tries each step level first, then 0.5 up, then 1.0 up, and takes the first free one.
            // The rises add up, so the dash can climb a stair but does not step down.
            for (double up : new double[]{0, 0.5, 1.0}) {
                Vec3 candidate = step.m_82520_(0, up, 0);
                // The candidate is tested as an offset from `start`, because the player has not
                // moved yet during the loop.
                if (p.m_9236_().m_45756_(p, p.m_20191_().m_82383_(candidate.m_82546_(start)))) {
                    next = candidate;
                    break;
                }
            }
            // The first step blocked at all three heights ends the dash there.
            if (next == null) break;
            end = next;
        }
        p.m_6021_(end.f_82479_, end.f_82480_, end.f_82481_);
        // If the first move left the player more than 0.1 blocks from `end` (squared distance
        // 0.01), the position is set directly, keeping the current rotation.
        if (p.m_20182_().m_82557_(end) > 0.01) p.m_7678_(end.f_82479_, end.f_82480_, end.f_82481_, p.m_146908_(), p.m_146909_());
        p.f_19789_ = 0;
        return end;
    }

    private static void place(ServerPlayer p, Vec3 to, Vec3 lookAt) {
        Vec3 d = lookAt.m_82546_(to);
        // The yaw faces `lookAt` from the new spot, so a circling player keeps facing the centre.
        float yaw = SlashFx.yawOf(d);
        p.m_8999_(p.m_284548_(), to.f_82479_, to.f_82480_, to.f_82481_, yaw, p.m_146909_());
        // The same fallback as in `dashMove`: a direct set when the teleport lands more than 0.1
        // blocks away.
        if (p.m_20182_().m_82557_(to) > 0.01) p.m_7678_(to.f_82479_, to.f_82480_, to.f_82481_, yaw, p.m_146909_());
        p.f_19789_ = 0;
    }

    /** Main streak + jagged bolts along the path + spark particles. */
    private static void lightningPath(ServerLevel level, Vec3 from, Vec3 to, int strands, double scale, int color) {
        // Everything is drawn 0.9 above the path, about chest height.
        Vec3 off = new Vec3(0, 0.9, 0);
        Vec3 a = from.m_82549_(off), b = to.m_82549_(off);
        SlashFx.streak(level, a, b, 0.7 * scale, color, 9);
        SlashFx.streak(level, a, b, 0.22 * scale, 0xFFFFFFFF, 7);
        for (int i = 0; i < strands; i++) {
            // Strands are spaced 0.3 apart, centred on the streak. With three strands the offsets
            // are −0.45, −0.15 and 0.15, and the first strand is always PALE.
            Vec3 o = new Vec3(0, (i - strands / 2.0) * 0.3, 0);
            SlashFx.bolt(level, a.m_82549_(o), b.m_82549_(o), 0.08 * scale, 0.35 * scale, 2 + i,
                    i == 0 ? PALE : color, 12 + i * 4);
        }
        residue(level, from, to, 2, 40);
        level.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_ + 0.3, from.f_82481_, 10, 0.5, 0.2, 0.5, 0.06);

        // particles along the path
        Vec3 d = to.m_82546_(from);
        // Samples n + 1 points including both ends, with n at least 2. A 6-block path gives n = 4,
        // which is 5 points.
        int n = (int) Math.max(2, d.m_82553_() / 1.5);
        for (int i = 0; i <= n; i++) {
            Vec3 pt = from.m_82549_(d.m_82490_((double) i / n));
            level.m_8767_(ParticleTypes.f_123759_, pt.f_82479_, pt.f_82480_ + 0.2, pt.f_82481_, 2, 0.3, 0.1, 0.3, 0.02);
            level.m_8767_(ParticleTypes.f_175830_, pt.f_82479_, pt.f_82480_ + 0.8, pt.f_82481_, 3, 0.3, 0.4, 0.3, 0.2);
        }
    }

    /** Electrical residue - short jagged lines left on the ground and in the air. */
    private static void residue(ServerLevel level, Vec3 from, Vec3 to, int perBlock, int life) {
        var r = level.f_46441_;
        Vec3 d = to.m_82546_(from);
        // n = max(1, length × perBlock), truncated. A 3.6-block path at 2 per block gives 7 marks.
        int n = (int) Math.max(1, d.m_82553_() * perBlock);
        for (int i = 0; i < n; i++) {
            // Mark i starts at a random spot inside its own slice of the path, (i + rand) / n, so
            // the marks spread evenly and do not bunch up.
            Vec3 pt = from.m_82549_(d.m_82490_((i + r.m_188500_()) / n))
                    .m_82520_((r.m_188500_() - 0.5) * 0.8, 0.05 + r.m_188500_() * 0.5,
                            (r.m_188500_() - 0.5) * 0.8);
            Vec3 e = pt.m_82520_((r.m_188500_() - 0.5) * 1.6, r.m_188500_() * 0.4,
                    (r.m_188500_() - 0.5) * 1.6);
            // Lifetime runs from life/2 to life/2 + life/2; for a life of 40 that is 20 to 40
            // ticks. About one mark in three is PALE.
            SlashFx.bolt(level, pt, e, 0.05, 0.18, r.m_188503_(2),
                    r.m_188503_(3) == 0 ? PALE : YELLOW, life / 2 + r.m_188503_(life / 2 + 1));
        }
    }

    private static void kickOff(ServerLevel level, Vec3 at, int power) {
        // Samples the block 0.5 below the given point.
        BlockState below = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        // Block dust (12 per power) appears only when the state below fails the `m_60795_` check.
        // The sparks and the other particles always play.
        if (!below.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                    at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 12 * power, 0.4, 0.1, 0.4, 0.2);
        }
        SlashFx.spark(level, at.m_82520_(0, 0.3, 0), 1.0 + power * 0.5, YELLOW);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6 * power, 0.4, 0.1, 0.4, 0.05);
    }

    /**
     * Uses the same spacing as `lightningPath`, so the cracks line up with its particle points.
     */
    private static void groundCracks(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 d = to.m_82546_(from);
        int n = (int) Math.max(2, d.m_82553_() / 1.5);
        var r = level.f_46441_;
        for (int i = 0; i <= n; i++) {
            Vec3 pt = from.m_82549_(d.m_82490_((double) i / n));
            BlockState below = level.m_8055_(BlockPos.m_274561_(pt.f_82479_, pt.f_82480_ - 0.5, pt.f_82481_));
            if (!below.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        pt.f_82479_, pt.f_82480_ + 0.05, pt.f_82481_, 10, 0.5, 0.05, 0.5, 0.25);
            }
            // Short jag mark on the ground
            Vec3 side = new Vec3(-d.f_82481_, 0, d.f_82479_).m_82541_().m_82490_(r.m_188499_() ? 1 : -1);
            SlashFx.bolt(level, pt.m_82520_(0, 0.05, 0),
                    pt.m_82549_(side.m_82490_(1.0 + r.m_188500_())).m_82549_(d.m_82541_().m_82490_(r.m_188500_() - 0.5)).m_82520_(0, 0.05, 0),
                    0.05, 0.25, 1, GOLD, 30 + r.m_188503_(20));
        }
    }

    /**
     * Two layered sounds whose loudness follows `volume`. The first has a random pitch between 1.5
     * and 1.8.
     */
    private static void crack(ServerLevel level, Vec3 at, float volume) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12521_, SoundSource.PLAYERS,
                volume * 0.6F, 1.5F + level.f_46441_.m_188501_() * 0.3F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, SoundSource.PLAYERS,
                volume * 0.5F, 1.4F);
    }

    /**
     * The class holds only static members, so the private constructor stops it being instantiated.
     */
    private ThunderForms() {}
}
