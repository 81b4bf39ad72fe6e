/*
 * Runs the five Serpent Breathing forms. perform picks a private method by form number, and each
 * method draws SlashFx snakes and arcs, spawns particles, plays hiss, and deals damage through
 * FormExecutor credited to SERPENT. Forms 3, 4 and 5 hand part of their work to FormScheduler as
 * closures that capture the player, the FormDef and the damage. Each closure first checks the
 * player with m_6084_ and does nothing if that check fails. slitheringSerpent's four scheduled
 * hops share one set of struck UUIDs, so a foe is cut at most once across the whole run.
 */
package com.quavovia.form;

import com.quavovia.data.Breathing;
import com.quavovia.fx.SlashFx;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Serpent Breathing forms 1–5. */
public final class SerpentForms {

    /** Blade colours: white, lilac and violet. */
    public static final int WHITE = 0xFFF2EEFF;
    public static final int LILAC = 0xFFC9B2FF;
    public static final int VIOLET = 0xFF9A6CFF;

    /**
     * Every hit in this class passes this value to FormExecutor.
     */
    private static final Breathing BREATHING = Breathing.SERPENT;

    /**
     * Returns true once forms 1 to 5 have run; any other number returns false before anything is
     * drawn, hit or played.
     */
    public static boolean perform(ServerPlayer player, FormDef form, float damage) {
        switch (form.number()) {
            case 1 -> meanderingCut(player, form, damage);
            case 2 -> venomFangs(player, form, damage);
            case 3 -> coilChoke(player, form, damage);
            case 4 -> twinHeaded(player, form, damage);
            case 5 -> slitheringSerpent(player, form, damage);
            default -> { return false; }
        }
        return true;
    }

    /**
     * A winding S-cut across the front, with a three-part fork that hits
     * everything in the arc ahead.
     */
    private static void meanderingCut(ServerPlayer player, FormDef f, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 look = FormExecutor.flatLook(player);
        Vec3 right = MoonForms.rotY(look, 90.0);
        Vec3 chest = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // Both ends sit 0.55·a ahead of the chest and 0.8·a to either side; with a = 6 that is 3.3
        // ahead and 4.8 sideways, so the S spans 9.6 across.
        Vec3 from = chest.m_82549_(look.m_82490_(f.a() * 0.55)).m_82549_(right.m_82490_(f.a() * 0.8));
        Vec3 to = chest.m_82549_(look.m_82490_(f.a() * 0.55)).m_82546_(right.m_82490_(f.a() * 0.8));
        SlashFx.snake(level, from, to, 0.45, 1.3, 1.5, false, player.m_217043_().m_188499_(), WHITE, 22);

        // The three-branch fork.
        float yaw = SlashFx.yawOf(look);
        for (int i = 0; i < 3; i++) {
            // For i = 0, 1, 2 the roll is -22, 0 and +22, the heights are -0.3, 0 and +0.3, and
            // the radius is a·0.9, a·0.97 and a·1.04; only the middle branch is white and takes
            // the true flag.
            float roll = (i - 1) * 22f;
            SlashFx.arc(level, chest.m_82546_(look.m_82490_(0.5)).m_82520_(0.0, (i - 1) * 0.3, 0.0),
                yaw, 0f, roll, f.a() * (0.9 + i * 0.07), 0.8, f.b(),
                i == 1 ? WHITE : LILAC, 11 + i, i % 2 == 1);
        }
        scales(level, chest.m_82549_(look.m_82490_(f.a() * 0.5)), f.a() * 0.6, 12);

        // The damage area uses the same f.a() and f.b() that shape the fork.
        for (LivingEntity t : BasicAttack.arcTargets(player, chest, look, f.a(), f.b())) {
            FormExecutor.hit(player, BREATHING, t, damage);
        }
        hiss(level, chest, 1.0f);
    }

    /**
     * A dash past the nearest foe in front, a paired fang fork at the bite
     * point, and poison on the target.
     */
    private static void venomFangs(ServerPlayer player, FormDef f, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 look = FormExecutor.flatLook(player);
        Vec3 tailEnd = player.m_20182_();

        // Null when no valid foe is within f.a() and in front; the else branch below handles that.
        LivingEntity stingTarget = nearest(player, f.a());
        Vec3 strikePoint;
        if (stingTarget != null) {
            Vec3 toward = stingTarget.m_20182_().m_82546_(tailEnd);
            // The direction is flattened before normalising, so the strike point is 1.6 past the
            // target horizontally; with the player at the origin and a target at (4, y, 0), it
            // lands at (5.6, y, 0).
            toward = new Vec3(toward.f_82479_, 0.0, toward.f_82481_).m_82541_();
            strikePoint = stingTarget.m_20182_().m_82549_(toward.m_82490_(1.6));
        } else {
            strikePoint = tailEnd.m_82549_(look.m_82490_(f.a()));
        }

        // The dash, toward a point just past the target.
        Vec3 toStrike = new Vec3(strikePoint.f_82479_ - tailEnd.f_82479_, 0.0, strikePoint.f_82481_ - tailEnd.f_82481_);
        // A squared distance under 0.1 (about 0.32 blocks) skips the dash. Otherwise the distance
        // is capped at a + 2: with a = 6, a strike point 5.6 away gives 5.6 and one 10 away gives
        // 8.
        Vec3 landing = toStrike.m_82556_() < 0.1 ? tailEnd
            : ThunderForms.dashMove(player, toStrike.m_82541_(), Math.min(f.a() + 2.0, toStrike.m_82553_()));
        // Lifts feet positions about one block so the trails and hit line run at body height.
        Vec3 mid = new Vec3(0.0, 1.0, 0.0);
        SlashFx.snake(level, tailEnd.m_82549_(mid), landing.m_82549_(mid), 0.4, 1.5, 1.0, false,
            player.m_217043_().m_188499_(), WHITE, 20);

        // The sting: a paired fork jabbing into the struck point.
        Vec3 striking = stingTarget != null
            ? stingTarget.m_20182_().m_82520_(0.0, stingTarget.m_20206_() * 0.6, 0.0)
            : landing.m_82549_(mid);
        float yaw = SlashFx.yawOf(striking.m_82546_(landing.m_82549_(mid)));
        // Both fangs start 1.2 back from the striking point along the line from the landing chest,
        // and they mirror each other with rolls of +70 and -70.
        SlashFx.arc(level, striking.m_82546_(striking.m_82546_(landing.m_82549_(mid)).m_82541_().m_82490_(1.2)),
            yaw, 0f, 70f, 1.6, 0.5, 55.0, WHITE, 10, false);
        SlashFx.arc(level, striking.m_82546_(striking.m_82546_(landing.m_82549_(mid)).m_82541_().m_82490_(1.2)),
            yaw, 0f, -70f, 1.6, 0.5, 55.0, LILAC, 10, true);
        venomMist(level, striking);

        // Damage: a tight line along the dash, then poison on the target.
        FormExecutor.hitLine(player, BREATHING, tailEnd.m_82549_(mid), landing.m_82549_(mid), f.b(), damage);
        if (stingTarget != null && stingTarget.m_6084_()) {
            stingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
        }
        hiss(level, landing, 1.0f);
    }

    /**
     * A coil around the player: a series of twists that hit, slow and pull
     * nearby foes inward.
     */
    private static void coilChoke(ServerPlayer player, FormDef f, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 feet = player.m_20182_();
        // Drawn from fixed offsets of the feet, with a on the world X axis and not along the look.
        SlashFx.snake(level, feet.m_82520_(0.0, 0.4, 0.0), feet.m_82520_(f.a(), 2.4, 0.0), 0.5, 0.5, 2.3, true,
            false, WHITE, 30);
        hiss(level, feet, 1.0f);

        // Twist i waits max(1, i·interval) ticks: with interval 4 and three hits the delays are 1,
        // 4 and 8, so even the first twist is deferred.
        for (int i = 0; i < f.hits(); i++) {
            final int twist = i;
            FormScheduler.schedule(Math.max(1, i * f.interval()), () -> {
                if (!player.m_6084_()) return;
                ServerLevel lv = player.m_284548_();
                // The centre is read again each twist, so the coil follows the player as they
                // move.
                Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
                // Each twist fans the blade a different way.
                float yaw = player.m_217043_().m_188501_() * 360f;
                // The roll steps by 30 per twist (-30, 0, 30, 60 ...), and the colour and last
                // flag alternate with even and odd twists.
                SlashFx.arc(lv, center, yaw, 0f, (twist - 1) * 30f, f.a(), 0.9, 120.0,
                    twist % 2 == 0 ? WHITE : LILAC, 11, twist % 2 == 1);
                scales(lv, center, f.a(), 8);

                for (LivingEntity t : FormExecutor.targetsAround(player, center, f.a())) {
                    FormExecutor.hit(player, BREATHING, t, damage);
                    // Each foe hit also gets the f_19597_ effect for 50 ticks at amplifier 2.
                    t.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
                    // A horizontal nudge of 0.25 toward the centre is added to current velocity; a
                    // foe exactly at the centre normalises to zero and gets no pull.
                    Vec3 pull = center.m_82546_(t.m_20182_()).m_82541_().m_82490_(0.25);
                    t.m_20256_(t.m_20184_().m_82520_(pull.f_82479_, 0.0, pull.f_82481_));
                    t.f_19864_ = true;
                }
            });
        }
    }

    /**
     * A forward dash with two intertwined snakes; the dash line is hit twice,
     * the second time a few ticks later.
     */
    private static void twinHeaded(ServerPlayer player, FormDef f, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 look = FormExecutor.flatLook(player);
        Vec3 start = player.m_20182_();
        // The dash goes f.a() along the flat look and returns the landing point used by all
        // effects and hits below.
        Vec3 landing = ThunderForms.dashMove(player, look, f.a());
        Vec3 mid = new Vec3(0.0, 1.0, 0.0);
        // The two heads: mirrored snakes along the dash, then both jaws at the landing point.
        SlashFx.snake(level, start.m_82549_(mid), landing.m_82549_(mid).m_82549_(look.m_82490_(1.5)), 0.38, 0.9, 2.0, false, false, WHITE, 22);
        SlashFx.snake(level, start.m_82549_(mid), landing.m_82549_(mid).m_82549_(look.m_82490_(1.5)), 0.38, 0.9, 2.0, false, true, LILAC, 22);
        float yaw = SlashFx.yawOf(look);
        // The jaws face back toward the start (yaw + 180), with radius 0.45·a and rolls of ±35.
        SlashFx.arc(level, landing.m_82549_(mid), yaw + 180f, 0f, 35f, f.a() * 0.45, 0.7, 30.0, WHITE, 10, false);
        SlashFx.arc(level, landing.m_82549_(mid), yaw + 180f, 0f, -35f, f.a() * 0.45, 0.7, 30.0, LILAC, 10, true);

        FormExecutor.hitLine(player, BREATHING, start.m_82549_(mid), landing.m_82549_(mid), f.b(), damage);
        // The second hit reuses the captured start and landing, so after 3 ticks it strikes the
        // original line even if the player has moved.
        FormScheduler.schedule(3, () -> {
            if (!player.m_6084_()) return;
            FormExecutor.hitLine(player, BREATHING, start.m_82549_(mid), landing.m_82549_(mid), f.b(), damage);
            scales(player.m_284548_(), landing.m_82549_(mid), 2.0, 6);
        });
        hiss(level, landing, 1.0f);
    }

    /**
     * A weaving run in four hops, cutting on every turn. Each foe is cut at
     * most once over the whole run.
     */
    private static void slitheringSerpent(ServerPlayer player, FormDef f, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 look = FormExecutor.flatLook(player);
        Vec3 right = MoonForms.rotY(look, 90.0);
        Vec3 start = player.m_20182_();
        Vec3 mid = new Vec3(0.0, 1.0, 0.0);
        // The wake: the full S-line in one breath.
        SlashFx.snake(level, start.m_82549_(mid), start.m_82549_(look.m_82490_(f.a() + 1.5)).m_82549_(mid), 0.6, 2.2, 2.0,
            false, player.m_217043_().m_188499_(), WHITE, 30);
        hiss(level, start, 1.2f);

        // Shared by all four hop closures; add returns false for a UUID already present, which is
        // what stops repeat cuts.
        Set<UUID> struck = new HashSet<>();
        int markers = 4;
        for (int i = 1; i <= markers; i++) {
            final int mark = i;
            // Marks 1 to 4 wait 1, 1, 2 and 3 ticks, so the first two hops share a tick.
            FormScheduler.schedule(Math.max(1, i - 1), () -> {
                if (!player.m_6084_()) return;
                ServerLevel lv = player.m_284548_();
                Vec3 prev = player.m_20182_();
                // t is 0.25, 0.5, 0.75 and 1.0, and sin(2πt)·2.2 gives offsets of +2.2, 0, -2.2
                // and 0 along right; with a = 8 the hop targets are 2, 4, 6 and 8 ahead.
                double t = (double) mark / markers;
                // Baseline along the look, body snaking sideways off it.
                Vec3 next = start.m_82549_(look.m_82490_(f.a() * t))
                    .m_82549_(right.m_82490_(Math.sin(t * Math.PI * 2.0) * 2.2));
                Vec3 delta = new Vec3(next.f_82479_ - prev.f_82479_, 0.0, next.f_82481_ - prev.f_82481_);
                // A squared step under 0.05 leaves the player in place, and the yaw below then
                // falls back to the look.
                Vec3 landing = delta.m_82556_() < 0.05 ? prev
                    : ThunderForms.dashMove(player, delta.m_82541_(), delta.m_82553_());
                float yaw = SlashFx.yawOf(delta.m_82556_() < 0.05 ? look : delta);
                // Alternate the blade line as the head turns, so it reads as a weave.
                SlashFx.arc(lv, landing.m_82549_(mid), yaw, 0f, mark % 2 == 0 ? 25f : -25f,
                    2.4, 0.8, 80.0, mark % 2 == 0 ? WHITE : LILAC, 10, mark % 2 == 0);

                // Only the body strikes: foes along the new slash, once each.
                AABB bodyBox = new AABB(prev.m_82549_(mid), landing.m_82549_(mid)).m_82400_(f.b() + 1.0);
                for (LivingEntity e : lv.m_6443_(LivingEntity.class, bodyBox,
                        e -> FormExecutor.isValidTarget(player, e))) {
                    if (e.m_20270_(player) <= f.b() + 2.4 && struck.add(e.m_20148_())) {
                        FormExecutor.hit(player, BREATHING, e, damage);
                    }
                }
                scales(lv, landing.m_82549_(mid), 2.0, 5);
            });
        }
    }

    /* ─────────────────────────────── helpers ─────────────────────────────── */

    /** The closest valid target within range that lies roughly in front of the player. */
    private static LivingEntity nearest(ServerPlayer player, double range) {
        Vec3 look = FormExecutor.flatLook(player);
        // The search is a cube of half-size range around the player's position. A foe counts as in
        // front when the dot product of its unit direction and the flat look exceeds 0.2, which
        // allows up to about 78° off the look. The lowest m_20280_ wins.
        Vec3 eye = player.m_20182_();
        return player.m_9236_().m_6443_(LivingEntity.class,
            new AABB(eye, eye).m_82400_(range),
            e -> FormExecutor.isValidTarget(player, e)
                && e.m_20182_().m_82546_(eye).m_82541_().m_82526_(look) > 0.2)
            .stream().min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
    }

    /** Pale scale motes around a point. */
    private static void scales(ServerLevel level, Vec3 c, double radius, int count) {
        // Three layers are spawned: count of pale dust, count/2 of lilac dust and at least one of
        // a third type. With count 5 that is 5, 2 and 1. The horizontal spread is 0.4·radius.
        level.m_8767_(new DustParticleOptions(new Vector3f(0.95f, 0.93f, 1.0f), 0.9f),
            c.f_82479_, c.f_82480_, c.f_82481_, count, radius * 0.4, 0.4, radius * 0.4, 0.0);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.75f, 0.62f, 1.0f), 0.7f),
            c.f_82479_, c.f_82480_, c.f_82481_, count / 2, radius * 0.4, 0.4, radius * 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, Math.max(1, count / 4),
            radius * 0.3, 0.3, radius * 0.3, 0.02);
    }

    private static void venomMist(ServerLevel level, Vec3 at) {
        // Sixteen purple dust motes plus eight of a second type, tightly clustered at the striking
        // point.
        level.m_8767_(new DustParticleOptions(new Vector3f(0.55f, 0.25f, 0.85f), 1.4f),
            at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.35, 0.35, 0.35, 0.0);
        level.m_8767_(ParticleTypes.f_123771_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.3, 0.3, 0.3, 0.05);
    }

    private static void hiss(ServerLevel level, Vec3 at, float volume) {
        // The second sound plays at 0.6 of the volume and a lower pitch beneath the first.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, volume, 1.1f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11789_, SoundSource.PLAYERS, volume * 0.6f, 0.6f);
    }

    /**
     * A static-only holder that cannot be instantiated.
     */
    private SerpentForms() {}
}
