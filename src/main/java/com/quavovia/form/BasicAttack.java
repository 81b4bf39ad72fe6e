package com.quavovia.form;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.data.SwordRules;
import com.quavovia.fx.SlashFx;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Demon-slayer basic sword swing — no breath cost. A 3-hit combo of arc slashes shaded in
 * the slayer's breathing color (angled flick → mirrored flick → finisher); damage scales with
 * the equipped weapon, and the finisher also sends a wave out across the ground.
 */
public final class BasicAttack {

    /** End-to-end swing spacing (~0.4s). */
    public static final int INTERVAL = 8;
    /** Gap since the last swing within which the next swing advances the combo;
     *  a click after a longer pause folds back to the opener. */
    public static final int COMBO_WINDOW = 22;
    public static final double RANGE = 4.3;
    public static final double HALF_ANGLE = 70.0;
    public static final double WAVE_RANGE = 11.0;

    /** playerId → {lastSwingTime, comboIndex}. */
    private static final Map<UUID, long[]> STATE = new ConcurrentHashMap<>();

    /**
     * Drops combo state for every player.
     */
    public static void clearSession() {
        STATE.clear();
    }

    private BasicAttack() {
    }

    /** Only a slayer holding an allowed sword uses the demon-slayer basic attack. */
    public static boolean uses(Player p) {
        if (!SwordRules.allowed(p)) {
            return false;
        }
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        return d != null && d.isSlayer();
    }

    public static int comboOf(Player p) {
        // A player with no recorded swing reports combo 0.
        long[] s = STATE.get(p.m_20148_());
        return s == null ? 0 : (int) s[1];
    }

    public static void reset(Player p) {
        STATE.remove(p.m_20148_());
    }

    /**
     * One swing. Returns hits landed, or -1 if the player can't use it or it is still on
     * cooldown (swings are discrete, never spammable).
     */
    public static int slash(ServerPlayer p) {
        if (!uses(p)) {
            return -1;
        }
        ServerLevel level = p.m_284548_();
        long now = level.m_46467_();

        // The -1000 seed puts the first swing outside both the cooldown and the combo window, so
        // it always opens the combo.
        long[] st = STATE.computeIfAbsent(p.m_20148_(), k -> new long[] {-1000L, 0L});
        if (st[0] > now) {
            // Timestamp ahead of the clock: treat as no previous swing.
            st[0] = -1000L;
        }
        // A swing during the cooldown is rejected before any state changes.
        if (now - st[0] < INTERVAL) {
            return -1;
        }
        // A quick follow-up advances the 3-hit combo; a fresh click after a pause
        // folds back to the opening strike.
        int combo = now - st[0] <= COMBO_WINDOW ? (int) ((st[1] + 1) % 3) : 0;
        // Example: with the last swing at 100, a swing at 110 (gap 10, which is at most 22) moves
        // the combo from 0 to 1, and from 2 it wraps to 0. A swing at 130 (gap 30) restarts at 0.
        st[0] = now;
        st[1] = combo;

        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        Breathing br = d == null ? null : d.breathing();
        // With no breathing, the slash uses a pale fallback color.
        int color = br == null ? 0xFFBFE8FF : br.gaugeColor();

        // Damage scales with the equipped weapon (base = SwordRules.baseDamage); the
        // finisher (combo 2) hits harder.
        p.m_21205_();
        float base = (float) SwordRules.baseDamage(p);
        // With a base of 10, the hits deal 9, 9 and 12, and the finisher wave deals 8 to each
        // entity.
        float damage = base * (combo == 2 ? 1.2F : 0.9F);

        Vec3 flat = flatLook(p);
        float yaw = SlashFx.yawOf(flat);
        Vec3 origin = p.m_20182_().m_82520_(0, 1.15, 0);
        // Pitch is clamped to ±25° so the arc tilts only slightly with aim.
        double pitch = Math.max(-25f, Math.min(25f, p.m_146909_())); // nudge with aim
        // The first strike rolls +32°, the second mirrors it at -32°, and the finisher is level.
        float roll = combo == 0 ? 32f : combo == 1 ? -32f : 0f;

        // ---- blade flash (client particles) ----
        Vec3 center = origin.m_82546_(flat.m_82490_(0.5));
        SlashFx.arc(level, center, yaw, (float) pitch, roll, 4.8, combo == 2 ? 1.5 : 1.15,
            80.0, color, 9, combo == 1);
        // Hot white rim so the arc reads as a bright cut, not a painted line.
        SlashFx.arc(level, center.m_82520_(0, 0.05, 0), yaw, (float) pitch, roll + 6,
            3.9, 0.55, 70.0, 0xFFFFFFFF, 7, combo == 1);

        // Sound pitch is 0.9–1.2 plus 0.08 per combo step, so the finisher plays at 1.06–1.36.
        float pitchSound = 0.9F + level.f_46441_.m_188501_() * 0.3F + combo * 0.08F;
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
            SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, pitchSound);

        int hits = 0;
        for (LivingEntity e : arcTargets(p, origin, flat, RANGE, HALF_ANGLE)) {
            strike(p, br, e, damage, combo == 2 ? 0.55 : 0.3);
            hits++;
        }
        if (hits > 0) {
            level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_12316_,
                SoundSource.PLAYERS, 0.8F, 1.1F);
        }

        // ---- finisher: ground wave carried forward ----
        if (combo == 2) {
            wave(p, br, color, origin, flat, base * 0.8F);
        }

        return hits;
    }

    /** Walks a crescent wave outward in 5 steps, hitting each entity once and leaving ring flares. */
    private static void wave(ServerPlayer p, Breathing br, int color, Vec3 origin, Vec3 flat,
        float damage) {
        // The struck set is shared across all steps, so an entity takes wave damage at most once.
        // The steps sit 2.2 apart, but each box is 3.6 wide, so neighbouring boxes overlap.
        Set<UUID> struck = new HashSet<>();
        float yaw = SlashFx.yawOf(flat);
        final int steps = 5;
        for (int i = 1; i <= steps; i++) {
            // Steps land at 2.2, 4.4, 6.6, 8.8 and 11.0 blocks.
            final double dist = WAVE_RANGE * i / steps;
            final int step = i;
            Runnable r = () -> {
                // Delayed steps do nothing once the player is dead.
                if (!p.m_6084_()) {
                    return;
                }
                ServerLevel level = p.m_284548_();
                Vec3 at = origin.m_82549_(flat.m_82490_(dist));
                // Sparse ring flares so the travel reads without drowning the hit feedback.
                if (step == 1 || step == 3 || step == 5) {
                    SlashFx.arc(level, at.m_82546_(flat.m_82490_(1.6)), yaw, 0f, 0f, 2.2, 0.8,
                        55.0, color, 5, false);
                }
                AABB box = new AABB(at, at).m_82377_(1.8, 1.4, 1.8);
                for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                        t -> FormExecutor.isValidTarget(p, t))) {
                    if (struck.add(e.m_20148_())) {
                        strike(p, br, e, damage, 0.4);
                    }
                }
            };
            if (i == 1) {
                // Step 1 lands with the swing; step i is scheduled with a delay of i - 1.
                r.run();
            } else {
                FormScheduler.schedule(i - 1, r);
            }
        }
    }

    /** Clears hurt invulnerability so every hit registers, then knocks the target back. */
    private static void strike(ServerPlayer p, Breathing br, LivingEntity e, float damage,
        double knock) {
        e.f_19802_ = 0;
        if (e.m_6469_(p.m_269291_().m_269075_(p), damage)) {
            // Knockback is applied only when the hurt call returns true. Passing the
            // player-minus-target offset pushes the target away from the player.
            e.m_147240_(knock, p.m_20185_() - e.m_20185_(), p.m_20189_() - e.m_20189_());
        }
    }

    /**
     * Valid targets inside the attack arc: the target's center must lie within range (plus half
     * its width) of the origin and within the forward half-angle on the horizontal plane.
     */
    static List<LivingEntity> arcTargets(ServerPlayer p, Vec3 origin, Vec3 flat, double range,
        double halfAngle) {
        // The cube reaches range + 1 so it includes entities whose center lies within range plus
        // up to one block of half-width; the filter below does the exact test.
        AABB box = new AABB(origin, origin).m_82400_(range + 1.0);
        return p.m_9236_().m_6443_(LivingEntity.class, box, e -> {
            if (!FormExecutor.isValidTarget(p, e)) {
                return false;
            }
            Vec3 c = e.m_20182_().m_82520_(0, e.m_20206_() / 2.0F, 0);
            // Distance is measured to the middle of the body, at half its height.
            if (c.m_82554_(origin) > range + e.m_20205_() / 2.0F) {
                return false;
            }
            Vec3 to = c.m_82546_(origin);
            Vec3 toFlat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Below 0.2 blocks of horizontal offset there is no usable direction, so the target is
            // accepted.
            if (toFlat.m_82556_() < 0.04) {
                return true; // dead center
            }
            // The dot product is clamped so rounding cannot push acos out of [-1, 1] and return
            // NaN. A 70° half-angle gives a 140° cone.
            double angle = Math.toDegrees(Math.acos(
                Math.max(-1.0, Math.min(1.0, flat.m_82526_(toFlat.m_82541_())))));
            return angle <= halfAngle;
        });
    }

    private static Vec3 flatLook(Player p) {
        Vec3 look = p.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves no horizontal component, so +Z is used as the
        // fallback direction.
        return flat.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : flat.m_82541_();
    }

}
