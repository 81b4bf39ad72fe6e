package com.quavovia.demon;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.form.FormScheduler;
import com.quavovia.form.ThunderForms;
import com.quavovia.fx.SlashFx;
import com.quavovia.registry.ModDimensions;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Nakime's Blood Demon Arts — the {@code BIWA} blood art. Four numbered arts
 * (infinity castle/fusuma shut/wooden wall/castle shift), each played to a strum
 * of her biwa.
 */
public final class NakimeArts {

    /** Radius within which foes are pulled into the castle. */
    public static final double PULL_RADIUS = 8.0;
    /** Ticks before a pulled-in player is sent back out. */
    public static final int PULLED_RETURN_TICKS = 2400;

    private NakimeArts() {}

    /** Executes any effect this art defines; {@code false} if it defines none. */
    public static boolean perform(ServerPlayer p, DemonSkill s, float damage) {
        // Only numbers 1 to 4 have an art; any other number does nothing and returns false.
        switch (s.number()) {
            case 1 -> infinityCastle(p, s, damage);
            case 2 -> fusumaShut(p, s, damage);
            case 3 -> woodenWall(p, s, damage);
            case 4 -> castleShift(p, s, damage);
            default -> { return false; }
        }
        return true;
    }

    // ---------------------------------------------------------------- biwa voice

    /** The biwa strum: a note at {@code pitch} over a quieter harp note an octave lower. */
    public static void strum(ServerLevel level, Vec3 at, float pitch) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12171_.m_203334_(), SoundSource.PLAYERS, 1.4f, pitch);
        // Half the pitch gives the note one octave lower.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.8f, pitch * 0.5f);
    }

    /** Whether {@code p} is currently inside the Infinity Castle dimension. */
    public static boolean inCastle(ServerPlayer p) {
        return p.m_9236_().m_46472_() == ModDimensions.INFINITY_CASTLE;
    }

    private static final BloodArt ART = BloodArt.BIWA;

    // ---------------------------------------------------------------- basic

    /** A sliding door slams shut a short way ahead, hitting foes around it. */
    public static int basic(ServerPlayer p, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        // The door stands 2.6 ahead at foot level; the hit sphere is centred 0.9 above it with
        // radius 1.8.
        Vec3 at = p.m_20182_().m_82549_(flat.m_82490_(2.6));
        SlashFx.fusuma(level, at, SlashFx.yawOf(flat), 0.9, 2.2, 14);  // compact sliding door
        int hits = 0;
        for (LivingEntity e : DemonArtExecutor.around(p, at.m_82520_(0, 0.9, 0), 1.8)) { DemonArtExecutor.hit(p, ART, e, damage); hits++; }
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12626_, SoundSource.PLAYERS, 1.0f, 1.2f);
        strum(level, p.m_20182_(), 1.4f);
        return hits;
    }

    // ---------------------------------------------------------------- Nakime's numbered arts

    // ============ Infinity Castle (art 1) =============

    /**
     * Hits every foe nearby with a door, then takes the user into the castle and pulls
     * the foes along to the stage; used inside the castle, it leaves instead and sends
     * pulled-in players back.
     */
    private static void infinityCastle(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        strum(level, p.m_20182_(), 0.7f);

        SlashFx.ripple(level, p.m_20182_().m_82520_(0, 0.1, 0), 0, -90, 8, 3, 0, -0x172750, 20);

        // One list serves the hits, the return of pulled players and the pull, so all three act on
        // the same foes.
        List<LivingEntity> foes = DemonArtExecutor.around(p, p.m_20182_().m_82520_(0, 1, 0), 8.0);
        for (LivingEntity e : foes) {
            DemonArtExecutor.hit(p, ART, e, damage);
            SlashFx.fusuma(level, e.m_20182_(), SlashFx.yawOf(e.m_20182_().m_82546_(p.m_20182_())), 0.9, 2.2, 14);
        }
        if (p instanceof FakePlayer) return;   // fake players get the hits but no castle trip
        // Without capability data the art ends after the hits.
        SlayerData d = ModCapabilities.get(p).resolve().orElse(null);
        if (d == null) return;

        // Inside the castle the user leaves, any players among the foes are sent back, and nobody
        // is pulled.
        if (inCastle(p)) { InfinityCastle.leave(p, d); for (LivingEntity e : foes) if (e instanceof ServerPlayer sp) returnPulled(sp); return; }
        // If entering fails, only a message is shown and no foe is pulled.
        if (!InfinityCastle.enter(p, d)) {                  // could not enter the castle
            p.m_5661_(Component.m_237115_("message.quavovia.castle_failed").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // This is read after a successful enter, so it is the level the user is now in.
        ServerLevel castle = p.m_284548_();
        int i = 0;
        for (LivingEntity e : foes) {                                        // pull EVERY foe into the stage
            // Skipped foes do not advance i, but foes.size() still counts them, so the ring can
            // have gaps.
            if (!e.m_6084_()) continue;
            // The angle step is 2π / count. With 4 foes they stand 90° apart on a ring of radius 4
            // around STAGE.
            double a = Math.PI * 2 * (i++) / Math.max(1, foes.size());
            Vec3 at = Vec3.m_82539_(InfinityCastle.STAGE).m_82520_(Math.cos(a) * 4, 0, Math.sin(a) * 4);
            if (e instanceof ServerPlayer sp) {
                // The return point is recorded before the teleport, so it holds where the player
                // was taken from.
                ModCapabilities.get(sp).ifPresent(sd -> {     // remember where to send them home
                    sd.setCastleReturn(sp.m_9236_().m_46472_().m_135782_().toString(), sp.m_20183_().m_121878_());
                });
                sp.m_8999_(castle, at.f_82479_, at.f_82480_, at.f_82481_, sp.m_146908_(), sp.m_146909_());
                sp.f_19789_ = 0;
                sp.m_5661_(Component.m_237115_("message.quavovia.pulled_into_castle")
                    .m_130940_(ChatFormatting.DARK_PURPLE), true);
                ServerPlayer target = sp;
                // The 2400 here matches PULLED_RETURN_TICKS. returnPulled re-checks, so a player
                // who already left or died is left alone.
                FormScheduler.schedule(2400, () -> returnPulled(target));    // sent back after 2400 ticks
            } else e.m_264318_(castle, at.f_82479_, at.f_82480_, at.f_82481_, Set.of(), e.m_146908_(), e.m_146909_());
        }
    }

    /**
     * Sends a pulled-in player out of the castle again, if they are still alive and
     * inside it. Kizuki demons stay.
     */
    public static void returnPulled(ServerPlayer sp) {
        // Nothing happens unless the player passes m_6084_ and is still in the castle dimension.
        if (!sp.m_6084_() || sp.m_9236_().m_46472_() != ModDimensions.INFINITY_CASTLE) return;
        ModCapabilities.get(sp).ifPresent(sd -> {
            if (sd.isDemon() && DemonLogic.rank(sd).isKizuki()) return;     // Kizuki stay
            InfinityCastle.leave(sp, sd);
        });
    }

    // ============ Fusuma Shut (art 2) =============

    /**
     * A sliding door slams at the nearest foe in a 35° cone, or at the aim point if there
     * is none. Foes around it are hit at once; 6 ticks later the slam hits them again
     * for half damage, slowing and dazing them.
     */
    private static void fusumaShut(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        // The target is the closest foe by squared distance within range s.a() and a 35° cone.
        LivingEntity prey = DemonArtExecutor.inCone(p, p.m_20182_().m_82520_(0, 1, 0), s.a(), 35).stream()
            .min(Comparator.comparingDouble(e -> e.m_20280_(p))).orElse(null);
        // With no foe, the door slams at the aim point at range s.a().
        Vec3 at = prey != null ? prey.m_20182_() : DemonArtExecutor.aimPoint(p, s.a());
        // Yaw points from the user toward the slam point.
        float yaw = SlashFx.yawOf(at.m_82546_(p.m_20182_()));

        strum(level, p.m_20182_(), 1.0f);
        SlashFx.fusuma(level, at, yaw, 1.9, 3.2, 24);
        // The follow-up re-queries the area around the fixed slam point 6 ticks later, so only
        // foes still there are hit again.
        FormScheduler.schedule(6, () -> {
            if (!p.m_6084_()) return;
            ServerLevel lv = p.m_284548_();
            for (LivingEntity e : DemonArtExecutor.around(p, at.m_82520_(0, 1, 0), s.b())) {
                DemonArtExecutor.hit(p, ART, e, damage * 0.5f);
                // slowed hard for 2 s and dazed for 3 s
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 0));
            }
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12626_, SoundSource.PLAYERS, 1.6f, 0.6f);
            lv.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12599_, SoundSource.PLAYERS, 1.2f, 0.8f);
            lv.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 10, 0.4, 0.8, 0.4, 0.05);
        });
        // This hit runs now, before the scheduled half-damage slam.
        for (LivingEntity e : DemonArtExecutor.around(p, at.m_82520_(0, 1, 0), s.b()))           // the blade strike, immediate
            DemonArtExecutor.hit(p, ART, e, damage);
    }

    // ============ Wooden Wall (art 3) =============

    /**
     * A wooden wall surges along the look direction. Everything on its line is hit,
     * knocked forward and slowed.
     */
    private static void woodenWall(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 flat = DemonArtExecutor.flatLook(p);
        Vec3 start = p.m_20182_().m_82549_(flat.m_82490_(1.5));
        float yaw = SlashFx.yawOf(flat);

        strum(level, p.m_20182_(), 0.85f);
        SlashFx.woodWall(level, start, yaw, s.b() * 2, 4.2, s.a(), 34);
        // the hit line runs at body height from the wall's start, length a
        Vec3 from = start.m_82520_(0, 1, 0);
        // The hit line is s.a() long and s.b() wide.
        Vec3 to = from.m_82549_(flat.m_82490_(s.a()));
        for (LivingEntity e : DemonArtExecutor.inLine(p, from, to, s.b())) {
            DemonArtExecutor.hit(p, ART, e, damage);
            // Knockback adds 2× the flat look horizontally and 0.35 upward on top of the current
            // velocity.
            e.m_20256_(e.m_20184_().m_82520_(flat.f_82479_ * 2.0, 0.35, flat.f_82481_ * 2.0));
            e.f_19864_ = true;
            // Slowness lasts 60 ticks, which is 3 s, at amplifier 3.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 3));
        }
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_12630_, SoundSource.PLAYERS, 1.4f, 0.6f);
        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_12312_, SoundSource.PLAYERS, 1.2f, 0.6f);
    }

    // ============ Castle Shift (art 4, the movement skill) =============

    /**
     * A door slams at the departure point, hitting foes around it; then the user moves:
     * inside the castle to a random maze spot, outside it by a dash along the look
     * direction. Another door marks the arrival.
     */
    private static void castleShift(ServerPlayer p, DemonSkill s, float damage) {
        ServerLevel level = p.m_284548_();
        Vec3 from = p.m_20182_();
        SlashFx.fusuma(level, from, p.m_146908_(), 1.0, 2.6, 16);      // departure door
        for (LivingEntity e : DemonArtExecutor.around(p, from.m_82520_(0, 1, 0), s.b()))  // exit sweep
            DemonArtExecutor.hit(p, ART, e, damage);

        strum(level, from, 1.2f);
        Vec3 to;
        // In the castle the move goes to a random maze spot; outside it, the move is a dash of
        // length s.a().
        if (inCastle(p)) {
            BlockPos spot = randomSpot(level, p.m_20183_(), p.m_217043_());
            to = spot == null ? null : Vec3.m_82539_(spot);
        } else to = ThunderForms.dashMove(p, DemonArtExecutor.flatLook(p), s.a());
        // With no destination the art ends after the departure hit and strum, and the user stays
        // put.
        if (to == null) return;
        p.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        p.f_19789_ = 0;
        // The arrival door faces opposite the user's yaw, back toward the departure.
        SlashFx.fusuma(p.m_284548_(), to, p.m_146908_() + 180, 1.0, 2.6, 16);  // arrival door
        level.m_8767_(ParticleTypes.f_123760_, to.f_82479_, to.f_82480_ + 1, to.f_82481_, 30, 0.4, 0.8, 0.4, 0.3);
        strum(p.m_284548_(), to, 1.5f);
    }

    /** A random maze spot near {@code near}, trying up to 8 times, or {@code null}. */
    public static @Nullable BlockPos randomSpot(ServerLevel castle, BlockPos near, RandomSource rnd) {
        InfinityMaze maze = InfinityMaze.of(castle);
        // The result is null only after all 8 attempts fail.
        for (int i = 0; i < 8; i++) {
            BlockPos at = maze.randomSpot(castle, near, rnd, 40, 8, false, false);
            if (at != null) return at;
        }
        return null;
    }

}
