/*
 * Runs the ten numbered Destructive Death arts and the basic smash for a server player, and keeps
 * a per-player immunity window that a Forge attack listener enforces. perform maps a skill number
 * to one private method; each method draws effects through SlashFx, picks targets through
 * DemonArtExecutor's area queries, and applies damage and knockback. The multi-step arts build one
 * Runnable and run it at once for step zero, handing later steps to FormScheduler with growing
 * delays, so each step reads the player's position when it fires. INVULNERABLE_UNTIL is shared by
 * compassNeedle (writer), isInvulnerable, onAttack, reset and clearSession.
 */
package com.quavovia.demon;

import com.quavovia.form.FormScheduler;
import com.quavovia.form.ThunderForms;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Akaza — Destructive Death.
 * 1: Compass Needle (short full-immunity window).
 * 2: Air Type (5 consecutive spatial fist blasts along the aim line).
 * 3: Disorder (8 random-angle area waves).
 * 4: Annihilation (dash, then a heavy spatial blast with strong knockback).
 * 5: Demon Core (8-direction circular waves, fired twice).
 * 6: Crushing (dash towards the aim point, ground impact).
 * 7: Crown Splitter (a vertical wave + an overhead cleave, launching targets upward).
 * 8: Explosive Flurry (double wave + cone blast).
 * 9: Thousand Wheels (leap, then 6 spinning waves + arcs).
 * 10: Final Form (a 12-volley barrage around the user).
 */
@Mod.EventBusSubscriber(modid = "quavovia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AkazaArts {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AkazaArts() {}

    /**
     * Passed to every DemonArtExecutor.hit call, so all damage here is tagged with the same art.
     */
    private static final BloodArt ART = BloodArt.DESTRUCTIVE;
    /**
     * Colours are ARGB ints with a full alpha byte, handed to the SlashFx calls.
     */
    public static final int CYAN = 0xFF7FE0FF;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int SILVER = 0xFFCFE8FF;

    /**
     * Maps a player's UUID to the game time at which immunity ends. It is a concurrent map because
     * the attack listener and the art methods both touch it; an entry that has expired stays until
     * it is overwritten or removed.
     */
    private static final Map<UUID, Long> INVULNERABLE_UNTIL = new ConcurrentHashMap<>();
    /**
     * Length of the Compass Needle window in ticks, so 60 gives three seconds at 20 ticks per
     * second.
     */
    public static final int COMPASS_INVULNERABLE = 60;

    /**
     * Drops every stored window at once, unlike reset, which removes one player's entry.
     */
    public static void clearSession() { INVULNERABLE_UNTIL.clear(); }

    /**
     * Dispatches on s.number() alone. Numbers 1 to 10 run an art and return true; any other number
     * does nothing and returns false. Only Compass Needle ignores damage and the skill's a and b
     * values.
     */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        return switch (s.number()) {
            case 1 -> { compassNeedle(p); yield true; }
            case 2 -> { airType(p, s, damage); yield true; }
            case 3 -> { disorder(p, s, damage); yield true; }
            case 4 -> { annihilation(p, s, damage); yield true; }
            case 5 -> { demonCore(p, s, damage); yield true; }
            case 6 -> { crushing(p, s, damage); yield true; }
            case 7 -> { crownSplitter(p, s, damage); yield true; }
            case 8 -> { explosiveFlurry(p, s, damage); yield true; }
            case 9 -> { thousandWheels(p, s, damage); yield true; }
            case 10 -> { finalForm(p, s, damage); yield true; }
            default -> false;
        };
    }

    public static boolean isInvulnerable(Player p) {
        Long until = INVULNERABLE_UNTIL.get(p.m_20148_());
        // The end time is exclusive. A window set at time 1000 with the 60-tick length is active
        // through 1059 and inactive from 1060.
        return until != null && p.m_9236_().m_46467_() < until;
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // Acts only on the server side and only when the attacked entity is a player inside an
        // active window.
        if (event.getEntity() instanceof Player p && !p.m_9236_().f_46443_ && isInvulnerable(p)) {
            // Sources carrying this damage-type tag return before cancellation, so they still hurt
            // the player during the window.
            if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
            event.setCanceled(true);
            // The feedback spark and sound play only when the player's tick count is a multiple of
            // four, so a stream of blocked hits produces at most one effect every four ticks.
            if (p.m_9236_() instanceof ServerLevel sl && p.f_19797_ % 4 == 0) {
                SlashFx.spark(sl, p.m_20182_().m_82520_(0, 1.0, 0), 0.7, CYAN);
                sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 0.6f, 1.6f);
            }
        }
    }

    /** Clears the invulnerability window. */
    public static void reset(Player p) {
        INVULNERABLE_UNTIL.remove(p.m_20148_());
    }

    // -------------------------------------------------------------------------
    //  shared spatial-fist helpers
    // -------------------------------------------------------------------------

    private static Vec3 fist(ServerPlayer p) {
        // Fist origin: 1.25 above the feet and 0.7 along the flat look direction, roughly at hand
        // height in front of the player.
        return p.m_20182_().m_82520_(0, 1.25, 0).m_82549_(DemonArtExecutor.flatLook(p).m_82490_(0.7));
    }

    /**
     * Plays two layered sounds; the second is quieter (volume times 0.35) and higher (pitch times
     * 1.6).
     */
    private static void punchSound(ServerLevel level, Vec3 at, float volume, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12314_, SoundSource.PLAYERS, volume, pitch);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, volume * 0.35f, pitch * 1.6f);
    }

    /**
     * Adds to the target's existing velocity rather than replacing it, so knockback stacks across
     * several hits from one art.
     */
    private static void knock(ServerPlayer p, LivingEntity e, double strength, double lift) {
        Vec3 d = e.m_20182_().m_82546_(p.m_20182_());
        // Flattens the push to the horizontal plane. When the target stands almost exactly on the
        // attacker, with squared distance below 1.0E-4, normalizing would be unstable, so the
        // attacker's flat look is used instead.
        d = new Vec3(d.f_82479_, 0, d.f_82481_); if (d.m_82556_() < 1.0E-4) d = DemonArtExecutor.flatLook(p);
        d = d.m_82541_();
        // Horizontal push is the unit direction times strength, and lift is added straight to
        // vertical speed, e.g. strength 2.4 and lift 0.4 gives 2.4 outward and 0.4 up.
        e.m_20256_(e.m_20184_().m_82520_(d.f_82479_ * strength, lift, d.f_82481_ * strength));
        // Sets f_19864_ after the velocity change so that the new motion is sent out for the
        // target.
        e.f_19864_ = true;
    }

    private static void wave(ServerLevel level, Vec3 at, float yaw, float pitch, float roll, double radius, double half, boolean rev) {
        // The point count grows with radius and is capped at 40: radius 5.5 gives 14 + 16.5 =
        // 30.5, cast to 30, and radius 10 gives 44, capped to 40.
        SlashFx.shockwave(level, at, yaw, pitch, roll, radius, (int) Math.min(40, 14 + radius * 3), half, 12, rev);
    }

    // -------------------------------------------------------------------------
    //  SKILL 0 — Basic art (spatial fist smash)
    // -------------------------------------------------------------------------

    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // The wave centre sits slightly behind the player (0.3 against the look), so the arc
        // sweeps across the front.
        Vec3 c = p.m_20182_().m_82520_(0, 1.3, 0).m_82546_(flat.m_82490_(0.3));
        float yaw = SlashFx.yawOf(flat);
        // A random boolean picks the mirror direction: roll is +55 with rev true and -55
        // otherwise.
        boolean rev = p.m_217043_().m_188499_();
        wave(level, c, yaw, 0, rev ? 55f : -55f, 5.5, 70, rev);
        SlashFx.shock(level, c.m_82549_(flat.m_82490_(2.6)).m_82520_(0, -0.4, 0), 1.6, 14, CYAN, 7);
        int hits = 0;
        // Targets come from a 5.5-long, 65-wide cone from chest height. The basic smash alone
        // returns its hit count.
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), 5.5, 65)) {
            DemonArtExecutor.hit(p, ART, e, damage);
            knock(p, e, 0.6, 0.1);
            hits++;
        }
        punchSound(level, c, 0.9f, 1.0f);
        return hits;
    }

    // -------------------------------------------------------------------------
    //  SKILL 1 — Compass Needle (immunity window)
    // -------------------------------------------------------------------------

    private static void compassNeedle(ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        // Writing with put restarts the window from now, so casting again while immune extends the
        // window rather than stacking it.
        INVULNERABLE_UNTIL.put(p.m_20148_(), level.m_46467_() + COMPASS_INVULNERABLE);
        SlashFx.compass(level, p.m_20182_(), 9.0, 12, 70);
        SlashFx.shock(level, p.m_20182_().m_82520_(0, 1.0, 0), 2.2, 20, CYAN, 8);
        SlashFx.flash(level, p.m_20182_().m_82520_(0, 1.0, 0), 0.15, 10.0, CYAN, 6);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8f, 1.6f);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    // -------------------------------------------------------------------------
    //  SKILL 2 — Air Type (consecutive fist blasts)
    // -------------------------------------------------------------------------

    private static void airType(ServerPlayer p, DemonSkill s, float damage) {
        // The fist point, aim direction and yaw are captured once, so all five blasts follow the
        // line aimed at cast time even if the player moves.
        Vec3 f = fist(p);
        Vec3 look = DemonArtExecutor.aimLook(p);
        Vec3 to = f.m_82549_(look.m_82490_(s.a()));
        float yaw = SlashFx.yawOf(look);
        // Shared by all five blasts and the line pass below, so it tracks who has already taken a
        // full hit.
        Set<UUID> struck = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            final int k = i;
            Runnable blast = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                // Blast k sits at s.a() times (0.2 + 0.2k) along the aim, e.g. with a = 10 the
                // blasts land at 2, 4, 6, 8 and 10 blocks.
                Vec3 at = f.m_82549_(look.m_82490_(s.a() * (0.2 + 0.2 * k)));
                SlashFx.shock(level, at, 2.4 + k * 0.25, 18, WHITE, 9);
                wave(level, at.m_82546_(look.m_82490_(1.5)), yaw, 0, (k % 2 == 0) ? 30 : -30, 3.5, 45, k % 2 == 1);
                SlashFx.streak(level, f, at, 0.35, SILVER, 6);
                for (LivingEntity e : DemonArtExecutor.around(p, at, s.b() + 0.8)) {
                    // Set.add returns true only on the first contact, so a target's first blast
                    // deals full damage and each later one deals 45 percent. Knockback still
                    // applies every time.
                    DemonArtExecutor.hit(p, ART, e, struck.add(e.m_20148_()) ? damage : damage * 0.45f);
                    knock(p, e, 0.8, 0.15);
                }
                punchSound(level, at, 0.8f, 0.9f + k * 0.1f);
            };
            // Blast 0 runs now and the others follow at 2, 4, 6 and 8 ticks; each step checks
            // again that the player is alive.
            if (i == 0) blast.run(); else FormScheduler.schedule(i * 2, blast);
        }
        // This runs right after blast 0, before the scheduled blasts. It gives full damage to
        // anything on the line from fist to end that blast 0 missed, and marks those targets so
        // later blasts do only 45 percent to them.
        for (LivingEntity e : DemonArtExecutor.inLine(p, f, to, s.b())) {
            if (struck.add(e.m_20148_())) DemonArtExecutor.hit(p, ART, e, damage);
        }
    }

    // -------------------------------------------------------------------------
    //  SKILL 3 — Disorder (several random waves)
    // -------------------------------------------------------------------------

    private static void disorder(ServerPlayer p, DemonSkill s, float damage) {
        // One random source is shared by all eight volleys, so the jitter differs per volley.
        RandomSource rnd = p.m_217043_();
        for (int i = 0; i < 8; i++) {
            final int k = i;
            Runnable volley = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 f = fist(p);
                Vec3 flat = DemonArtExecutor.flatLook(p);
                // The flat look rotated 90 degrees about the vertical axis gives a sideways axis
                // for scattering the shocks.
                Vec3 side = new Vec3(-flat.f_82481_, 0, flat.f_82479_);
                float yaw = SlashFx.yawOf(flat);
                // Yaw jitters by up to 15 degrees each way and roll by up to 60. Here a and b size
                // the wave itself, while below they are the cone's length and width.
                wave(level, f.m_82546_(flat.m_82490_(0.5)), yaw + (rnd.m_188501_() - 0.5f) * 30, 0,
                        (rnd.m_188501_() - 0.5f) * 120, s.a(), s.b(), k % 2 == 1);
                for (int j = 0; j < 5; j++) {
                    // Each shock lands between 2 blocks and s.a() ahead, up to 0.45 s.a() to
                    // either side and up to 1.2 up or down. With a = 8 the forward offset spans 2
                    // to 8.
                    Vec3 at = f.m_82549_(flat.m_82490_(2.0 + rnd.m_188500_() * (s.a() - 2.0)))
                            .m_82549_(side.m_82490_((rnd.m_188500_() - 0.5) * s.a() * 0.9))
                            .m_82520_(0, (rnd.m_188500_() - 0.5) * 2.4, 0);
                    SlashFx.shock(level, at, 1.2 + rnd.m_188500_() * 0.9, 12, CYAN, 7);
                }
                // Each volley checks the cone again, with no struck set, so a target that stays
                // inside can be hit by all eight volleys.
                for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a(), s.b())) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    knock(p, e, 0.35, 0.05);
                }
                punchSound(level, f, 0.8f, 1.1f + k * 0.05f);
            };
            // Volleys fire at 0, 2, 4 and so on up to 14 ticks, each using the player's current
            // position and facing.
            if (i == 0) volley.run(); else FormScheduler.schedule(i * 2, volley);
        }
    }

    // -------------------------------------------------------------------------
    //  SKILL 4 — Annihilation (dash + spatial blast)
    // -------------------------------------------------------------------------

    private static void annihilation(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 start = p.m_20182_();
        // dash forward
        Vec3 end = ThunderForms.dashMove(p, flat, 5.0);
        // Zeroes f_19789_ after the dash, so the movement does not build up fall distance.
        p.f_19789_ = 0;
        Vec3 f = end.m_82520_(0, 1.25, 0).m_82549_(flat.m_82490_(0.6));
        Vec3 to = f.m_82549_(flat.m_82490_(s.a()));
        float yaw = SlashFx.yawOf(flat);
        wave(level, f.m_82546_(flat.m_82490_(0.8)), yaw, 0, 0, 7.5, 45, false);
        wave(level, f.m_82546_(flat.m_82490_(0.8)), yaw, 0, 90, 7.0, 40, true);
        SlashFx.rings(level, f, yaw, 0, s.a(), 2.0, 9, 24);
        SlashFx.streak(level, f, to, 1.6, CYAN, 14);
        SlashFx.streak(level, f, to, 0.5, WHITE, 12);
        SlashFx.shock(level, f.m_82549_(flat.m_82490_(1.0)), 3.4, 24, CYAN, 12);
        SlashFx.shock(level, to, 2.6, 18, WHITE, 12);
        SlashFx.cracks(level, end.m_82549_(flat.m_82490_(3.0)), 5.0, 8, 36);
        SlashFx.flash(level, f, 0.25, 14.0, CYAN, 6);
        // The hit line starts from the pre-dash position at height 1.0, so everything passed
        // during the dash and along the blast out to to can be hit.
        for (LivingEntity e : DemonArtExecutor.inLine(p, start.m_82520_(0, 1.0, 0), to, s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            knock(p, e, 2.4, 0.4);
        }
        level.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 0.9f);
        level.m_6263_(null, f.f_82479_, f.f_82480_, f.f_82481_, SoundEvents.f_12314_, SoundSource.PLAYERS, 1.4f, 0.5f);
    }

    // -------------------------------------------------------------------------
    //  SKILL 5 — Demon Core (8-direction circular wave)
    // -------------------------------------------------------------------------

    private static void demonCore(ServerPlayer p, DemonSkill s, float damage) {
        // The same Runnable serves both pulses, and each pulse re-reads the player's position and
        // yaw.
        Runnable eight = () -> {
            if (!p.m_6084_()) return;
            ServerLevel level = p.m_284548_();
            Vec3 c = p.m_20182_().m_82520_(0, 1.1, 0);
            for (int i = 0; i < 8; i++) {
                // Eight directions 45 degrees apart starting from the player's yaw cover the full
                // circle; out is the matching horizontal unit vector.
                float yaw = p.m_146908_() + i * 45;
                double a = Math.toRadians(yaw);
                Vec3 out = new Vec3(-Math.sin(a), 0, Math.cos(a));
                wave(level, c, yaw, 0, (i % 2 == 0) ? 25 : -25, s.a() * 0.8, 28, i % 2 == 1);
                SlashFx.shock(level, c.m_82549_(out.m_82490_(s.a() * 0.6)).m_82520_(0, (p.m_217043_().m_188500_() - 0.4) * 1.4, 0), 1.9, 14, CYAN, 8);
            }
            // A single sphere check covers all eight directions, so each pulse hits a target at
            // most once.
            for (LivingEntity e : DemonArtExecutor.around(p, c, s.a())) {
                DemonArtExecutor.hit(p, ART, e, damage);
                knock(p, e, 1.0, 0.2);
            }
            punchSound(level, c, 1.2f, 0.8f);
        };
        eight.run();
        // The second pulse fires 5 ticks later; a target still in range takes damage twice.
        FormScheduler.schedule(5, eight);
    }

    // -------------------------------------------------------------------------
    //  SKILL 6 — Crushing (dash to aim point, ground impact)
    // -------------------------------------------------------------------------

    private static void crushing(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // The dash is aimed at the point found within s.a() but follows the flat look direction.
        Vec3 g = DemonArtExecutor.aimPoint(p, s.a());
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 start = p.m_20182_();
        // Dash length is the horizontal distance to the aim point minus 1, never below 0. An aim
        // point 8 blocks away gives a 7-block dash and an adjacent one gives 0.
        double dist = Math.max(0, new Vec3(g.f_82479_ - start.f_82479_, 0, g.f_82481_ - start.f_82481_).m_82553_() - 1.0);
        Vec3 end = ThunderForms.dashMove(p, flat, dist);
        p.f_19789_ = 0;
        SlashFx.streak(level, start.m_82520_(0, 2.2, 0), end.m_82520_(0, 1.0, 0), 0.6, SILVER, 8);
        Vec3 impact = end.m_82549_(flat.m_82490_(1.0));
        wave(level, impact.m_82520_(0, 0.3, 0), p.m_146908_(), 0, 0, s.b() + 2.0, 180, false);
        SlashFx.cracks(level, impact, s.b() + 2.0, 16, 50);
        SlashFx.shock(level, impact.m_82520_(0, 0.8, 0), 4.2, 26, WHITE, 14);
        SlashFx.ripple(level, impact.m_82520_(0, 0.1, 0), 0, -90, s.b() + 2.0, 4, 16, CYAN, 22);
        SlashFx.flash(level, impact, 0.3, 16.0, WHITE, 6);
        // Block-break particles use the block under the impact point, so the debris matches the
        // ground struck.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                level.m_8055_(BlockPos.m_274446_(impact).m_7495_())),
                impact.f_82479_, impact.f_82480_ + 0.2, impact.f_82481_, 90, 2.4, 0.4, 2.4, 0.35);
        for (LivingEntity e : DemonArtExecutor.around(p, impact.m_82520_(0, 0.8, 0), s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            // A lift of 0.9 against a horizontal push of 0.8 throws targets up more than out.
            knock(p, e, 0.8, 0.9);
        }
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6f, 0.7f);
        level.m_6263_(null, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11668_, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    // -------------------------------------------------------------------------
    //  SKILL 7 — Crown Splitter (wave + devastating vertical cleave)
    // -------------------------------------------------------------------------

    private static void crownSplitter(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 c = p.m_20182_().m_82520_(0, 0.9, 0).m_82549_(flat.m_82490_(0.4));
        float yaw = SlashFx.yawOf(flat);
        // A wave with 90 degrees of roll stands upright, matching the vertical arc drawn next.
        wave(level, c, yaw, 0, 90, s.a() + 1, 80, false);
        SlashFx.arc(level, c, yaw, 0, 90, s.a(), 1.4, 85, WHITE, 11, false);
        SlashFx.shock(level, c.m_82549_(flat.m_82490_(2.0)).m_82520_(0, 3.0, 0), 2.6, 18, CYAN, 10);
        for (LivingEntity e : DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1.0, 0), s.a(), s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            // Strength 0.3 and lift 1.3 launch cone targets almost straight up.
            knock(p, e, 0.3, 1.3);
        }
        level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 0.6f);
        punchSound(level, c, 1.1f, 0.8f);
    }

    // -------------------------------------------------------------------------
    //  SKILL 8 — Explosive Flurry (double wave + cone blast)
    // -------------------------------------------------------------------------

    private static void explosiveFlurry(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 c = p.m_20182_().m_82520_(0, 1.0, 0);
        // The blast point is 45 percent of the reach ahead; the two shocks and the flash centre
        // there.
        Vec3 at = c.m_82549_(flat.m_82490_(s.a() * 0.45));
        float yaw = SlashFx.yawOf(flat);
        wave(level, c, yaw, 0, 10, s.a(), 80, false);
        wave(level, c, yaw, 0, -35, s.a() * 0.8, 70, true);
        SlashFx.shock(level, at, 4.8, 32, CYAN, 14);
        SlashFx.shock(level, at, 2.8, 20, WHITE, 10);
        SlashFx.flash(level, at, 0.3, 16.0, CYAN, 6);
        for (LivingEntity e : DemonArtExecutor.inCone(p, c, s.a(), s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            // Strength 2.0 and lift 0.5 give one of the strongest pushes in this set, after
            // Annihilation's 2.4.
            knock(p, e, 2.0, 0.5);
        }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 1.1f);
    }

    // -------------------------------------------------------------------------
    //  SKILL 9 — Thousand Wheels (six barrage waves + arcs)
    // -------------------------------------------------------------------------

    private static void thousandWheels(ServerPlayer p, DemonSkill s, float damage) {
        // Keeps horizontal speed and sets vertical speed to 0.8 for the leap, then marks the
        // change for sending.
        p.m_20334_(p.m_20184_().f_82479_, 0.8, p.m_20184_().f_82481_);
        p.f_19864_ = true;
        p.f_19789_ = 0;
        for (int i = 0; i < 6; i++) {
            final int k = i;
            Runnable spin = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 0.9, 0);
                // Each spin turns 60 degrees more, so six spins cover 360, while roll steps down
                // by 25: 80, 55, 30, 5, -20, -45.
                float yaw = p.m_146908_() + k * 60;
                wave(level, c, yaw, 0, 80 - k * 25, s.a(), 150, k % 2 == 1);
                SlashFx.arc(level, c, yaw + 40, 0, -50 + k * 22, s.a() * 0.85, 0.7, 170, 0xFFBFF4FF, 9, k % 2 == 0);
                for (LivingEntity e : DemonArtExecutor.around(p, c, s.a())) {
                    DemonArtExecutor.hit(p, ART, e, damage);
                    knock(p, e, 0.5, 0.4);
                }
                // Zeroed after every spin so that falling during the spins does not build up fall
                // distance.
                p.f_19789_ = 0;
                level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0f, 0.9f + k * 0.1f);
            };
            // Spins fire at 0, 3, 6, 9, 12 and 15 ticks.
            if (i == 0) spin.run(); else FormScheduler.schedule(i * 3, spin);
        }
    }

    // -------------------------------------------------------------------------
    //  SKILL 10 — Final Form (12-volley barrage)
    // -------------------------------------------------------------------------

    private static void finalForm(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        SlashFx.compass(level, p.m_20182_(), s.a() + 2.0, 12, 46);
        SlashFx.flash(level, p.m_20182_().m_82520_(0, 1.0, 0), 0.35, 20.0, SILVER, 8);
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.2f, 1.3f);
        RandomSource rnd = p.m_217043_();
        for (int i = 0; i < 12; i++) {
            final int k = i;
            Runnable barrage = () -> {
                if (!p.m_6084_()) return;
                ServerLevel level2 = p.m_284548_();
                Vec3 c = p.m_20182_().m_82520_(0, 1.1, 0);
                // Three waves per volley with fully random yaw, pitch within ±20, roll within ±80
                // and random mirroring.
                for (int w = 0; w < 3; w++) {
                    wave(level2, c, rnd.m_188501_() * 360, (rnd.m_188501_() - 0.5f) * 40,
                            (rnd.m_188501_() - 0.5f) * 160, s.a() * 0.75, 40, rnd.m_188499_());
                }
                for (int j = 0; j < 9; j++) {
                    double a = rnd.m_188500_() * Math.PI * 2;
                    // Shock distance spans 2 to s.a() on a random angle, with height biased
                    // upward: the offset runs from -0.9 to +2.1.
                    double d = 2.0 + rnd.m_188500_() * (s.a() - 2.0);
                    Vec3 at = c.m_82520_(Math.cos(a) * d, (rnd.m_188500_() - 0.3) * 3.0, Math.sin(a) * d);
                    SlashFx.shock(level2, at, 1.3 + rnd.m_188500_() * 1.2, 14, (j % 2 == 0) ? CYAN : SILVER, 8);
                    if (j % 3 == 0) SlashFx.spark(level2, at, 2.0, SILVER);
                }
                // Only even volleys deal damage, so of the 12 volleys the 6 at k = 0, 2, ..., 10
                // hit.
                if (k % 2 == 0) {
                    for (LivingEntity e : DemonArtExecutor.around(p, c, s.a())) {
                        DemonArtExecutor.hit(p, ART, e, damage);
                        knock(p, e, 0.6, 0.15);
                    }
                }
                punchSound(level2, c, 1.0f, 0.7f + k * 0.05f);
            };
            // Volleys fire every 2 ticks from 0 to 22; all effects and targets use the player's
            // position at each volley.
            if (i == 0) barrage.run(); else FormScheduler.schedule(i * 2, barrage);
        }
    }
}
