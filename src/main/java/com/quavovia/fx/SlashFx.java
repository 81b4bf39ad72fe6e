/*
 * Turns effect requests into FxPacket messages for nearby clients. Most public methods pack a
 * one-byte type code, an anchor position, a seven-float parameter array, a color and a one-byte
 * life. They then pass the packet to send, the single exit point, which applies the dark-palette
 * tag from the shared static palette field, bumps the sent counter and sends over
 * ModNetwork.CHANNEL. withPalette sets that field around a Runnable and restores it afterwards, so
 * tagging depends on the palette active at send time. bloodHit also spawns particles through the
 * level directly, outside this packet path.
 */
package com.quavovia.fx;

import com.quavovia.network.FxPacket;
import com.quavovia.network.ModNetwork;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Server-side API for spawning effects. Each method builds one packet
 * and sends it to players within 96 blocks of its position.
 * <p>
 * Wrap an effect (or a whole block of them) in
 * {@code SlashFx.withPalette(pal, () -> {...})} and every effect spawned
 * inside is sent with that palette.
 */
public final class SlashFx {
    /** Packed ARGB of the white-blue accent. */
    public static final int WHITE_BLUE = 0xFFBFE8FF;

    // Clientbound packets sent this session.
    public static int sent;

    /**
     * Default palette; send treats it like any value other than PALETTE_DARK and forwards packets
     * unchanged.
     */
    public static final int PALETTE_NORMAL = 0;
    /**
     * Also the flag value send shifts into the color's top byte: 2 << 24 is 0x02000000.
     */
    public static final int PALETTE_DARK = 2;
    /**
     * A single static value that send reads when each packet goes out, not when it is built;
     * withPalette is the scoped way to change it, and a direct assignment stays in force until
     * changed again.
     */
    public static int palette = PALETTE_NORMAL;

    /**
     * Not instantiable; all state and behavior are static.
     */
    private SlashFx() {}

    /** Runs {@code r} with every effect spawned inside using palette {@code pal}. */
    public static void withPalette(int pal, Runnable r) {
        // Saved so nested withPalette calls unwind correctly: an inner DARK block inside an outer
        // NORMAL block returns to NORMAL, not to the field's initial value.
        int prev = palette;
        palette = pal;
        try {
            // Any effect r sends, directly or through helpers such as bloodHit's spark, is tagged
            // according to pal.
            r.run();
        } finally {
            // Runs even when r throws, so an exception cannot leave the palette stuck at pal for
            // later, unrelated effects.
            palette = prev;
        }
    }

    // Under the dark palette, flag 2 is set in the color's top byte
    // (above the RGB).
    private static void send(ServerLevel level, FxPacket raw) {
        // Only PALETTE_DARK rewrites the packet: the low 24 color bits are kept and the top byte
        // is replaced, so WHITE_BLUE 0xFFBFE8FF goes out as 0x02BFE8FF and the -1 used by several
        // effects becomes 0x02FFFFFF. Every other field is copied across, and any other palette
        // value sends raw as is.
        FxPacket pkt = palette == PALETTE_DARK
                ? new FxPacket(raw.type(), raw.x(), raw.y(), raw.z(), raw.p(),
                        (raw.color() & 0x00FFFFFF) | (PALETTE_DARK << 24), raw.life())
                : raw;
        // Counted once per packet, before the channel send is attempted; nothing in this class
        // resets it, and particles that bloodHit spawns through the level are not counted.
        sent++;
        // Recipients are chosen around the packet's own x, y and z, with level.m_46472_() as the
        // last TargetPoint argument; the supplier is evaluated by the distributor when it picks
        // recipients.
        ModNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        pkt.x(), pkt.y(), pkt.z(), 96, level.m_46472_())), pkt);
    }

    /**
     * Type 0 rotated arc: slots 0–2 hold yaw, pitch and roll, slots 3–5 hold radius, width and
     * halfDeg, and slot 6 is just -1 or 1 for reverse. Unlike the later arc builders it carries no
     * seed and does not clamp life, so a cast like (byte) 200 wraps to -56.
     */
    public static void arc(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int color, int life, boolean reverse) {
        FxPacket pkt = new FxPacket((byte) 0,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg, reverse ? -1 : 1},
                color, (byte) life);
        send(level, pkt);
    }


    /**
     * Type 1 line: the packet is anchored at from and carries d in slots 0–2 rather than the end
     * point, with width in slot 3 and zeros after it. life is cast to byte without a cap.
     */
    public static void streak(ServerLevel level, Vec3 from, Vec3 to, double width,
            int color, int life) {
        // d comes from to.m_82546_(from); the receiver gets from plus this vector and never to
        // itself, the same as in every from/to builder below.
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 1,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, 0f, 0f, 0f}, color, (byte) life);
        send(level, pkt);
    }


    /**
     * Type 2 point effect with a fixed life of 7 and size in slot 3. bloodHit calls this, so its
     * spark is palette-tagged and counted like any other packet.
     */
    public static void spark(ServerLevel level, Vec3 at, double size, int color) {
        FxPacket pkt = new FxPacket((byte) 2,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, 0f, 0f, 0f}, color, (byte) 7);
        send(level, pkt);
    }


    /**
     * Type 3 rotated effect; slot 4 is always 0.02f and life is cast to byte without a cap.
     */
    public static void moon(ServerLevel level, Vec3 at, float yaw, float pitch, float roll,
            double radius, int color, int life) {
        FxPacket pkt = new FxPacket((byte) 3,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{yaw, pitch, roll, (float) radius, 0.02f, 0f, 0f}, color, (byte) life);
        send(level, pkt);
    }


    /** Jagged lightning bolt; a random seed makes each strike differ. */
    public static void bolt(ServerLevel level, Vec3 from, Vec3 to, double width,
            double jag, int branches, int color, int life) {
        Vec3 d = to.m_82546_(from);
        // branches goes into slot 5 uncapped, and slot 6 takes level.f_46441_.m_188503_(100000).
        // life is capped at 127 but not raised, so 0 or negative values pass through.
        FxPacket pkt = new FxPacket((byte) 4,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) jag, branches,
                        level.f_46441_.m_188503_(100000)}, color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Snake from {@code from} to {@code to}; coil and flip are packed as flags (1 and 10). */
    public static void snake(ServerLevel level, Vec3 from, Vec3 to, double width, double amp,
            double waves, boolean coil, boolean flip, int color, int life) {
        Vec3 d = to.m_82546_(from);
        // Slot 6 encodes both booleans in one float: 0 for neither, 1 for coil, 10 for flip and 11
        // for both.
        FxPacket pkt = new FxPacket((byte) 6,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) amp, (float) waves,
                        (coil ? 1 : 0) + (flip ? 10 : 0)}, color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 7 burst with color fixed at -1. The parameter palette shadows the static field: slot 5
     * carries the argument, while send still tags the color from the field, so this argument has
     * no effect on dark tagging. rays and life pass through unclamped.
     */
    public static void firework(ServerLevel level, Vec3 at, double radius, int rays, int palette,
            int life) {
        FxPacket pkt = new FxPacket((byte) 7,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, rays, palette,
                        level.f_46441_.m_188503_(100000)}, -1, (byte) life);
        send(level, pkt);
    }


    /**
     * Type 5 point effect with strength in slot 3 and range in slot 4; life is cast to byte
     * without a cap.
     */
    public static void flash(ServerLevel level, Vec3 at, double strength, double range,
            int color, int life) {
        FxPacket pkt = new FxPacket((byte) 5,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) strength, (float) range, 0f, 0f},
                color, (byte) life);
        send(level, pkt);
    }


    /** Yaw (degrees) pointing where a direction vector faces. */
    public static float yawOf(Vec3 dir) {
        // Takes atan2 of the negated first component over the third and converts it to degrees.
        // Components (0,0,1) give 0, (1,0,0) give -90 and (-1,0,0) give 90; the second component
        // is ignored.
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }


    /** Hit particles on a struck entity, placed on the side facing {@code from}.
     *  Demon victims get extra dark-red particles. Call server-side per hit. */
    public static void bloodHit(ServerLevel level, LivingEntity victim, Vec3 from, boolean demon) {
        // c starts at m_20182_() raised by 0.6 of m_20206_(); with m_20206_() of 1.8 that is 1.08
        // up.
        Vec3 c = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.6, 0);
        // toward is computed from from and the unshifted c, so the facing side is judged from the
        // body axis.
        Vec3 toward = from.m_82546_(c);
        // The shift happens only when toward.m_82556_() exceeds 1.0E-4; otherwise c stays on the
        // axis point.
        if (toward.m_82556_() > 1.0E-4) {
            // c is offset along toward by half of m_20205_(), which places the hit on the side
            // facing from as the javadoc describes.
            c = c.m_82549_(toward.m_82541_().m_82490_(victim.m_20205_() * 0.5));
        }
        // Spark size grows with m_20205_(): 0.6 gives 0.9 + 0.36 = 1.26. This spark goes through
        // send, so of everything bloodHit spawns it alone is palette-tagged and counted in sent,
        // and it fires first whether or not demon is set.
        spark(level, c, 0.9 + victim.m_20205_() * 0.6, 0xFFFFD84A);
        // Non-demon hits get one burst of 8 particles with spread 0.2 and a speed argument of 0.4,
        // then return before the demon layers.
        if (!demon) {
            level.m_8767_(ParticleTypes.f_123797_,
                    c.f_82479_, c.f_82480_, c.f_82481_,
                    8, 0.20, 0.20, 0.20, 0.4);
            return;
        }
        // Demon: two dark-red dust clouds, block crumbs and a few extra particles.
        level.m_8767_(new DustParticleOptions(
                        new Vector3f(0.62f, 0.02f, 0.04f), 1.8f),
                c.f_82479_, c.f_82480_, c.f_82481_, 16, 0.25, 0.30, 0.25, 0.0);
        // A second, darker and smaller dust cloud of 10 particles, centered 0.3 lower with a wider
        // 0.4/0.5/0.4 spread, so it sits under the first.
        level.m_8767_(new DustParticleOptions(
                        new Vector3f(0.35f, 0.0f, 0.02f), 1.2f),
                c.f_82479_, c.f_82480_ - 0.3, c.f_82481_, 10, 0.4, 0.5, 0.4, 0.0);
        // The crumbs use the default block state of Blocks.f_50330_ through a BlockParticleOption:
        // 14 particles with a speed argument of 0.25.
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_,
                        Blocks.f_50330_.m_49966_()),
                c.f_82479_, c.f_82480_, c.f_82481_, 14, 0.2, 0.2, 0.2, 0.25);
        // Three f_123798_ particles finish the demon layers; none of these level particles pass
        // through send.
        level.m_8767_(ParticleTypes.f_123798_,
                c.f_82479_, c.f_82480_, c.f_82481_, 3, 0.2, 0.2, 0.2, 0.1);
    }


    /** Expanding wave arc. */
    public static void wave(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int color, int life, boolean reverse) {
        // Slot 6 packs reverse and a seed together: the sign is the direction and the magnitude is
        // 1 plus a drawn value. With a non-negative draw it never becomes zero, so the sign
        // survives; a draw of 41 with reverse sends -42.
        FxPacket pkt = new FxPacket((byte) 8,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg,
                (reverse ? -1 : 1) * (1 + level.f_46441_.m_188503_(9999))},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }

    /**
     * Type 9 with color -1; count is capped at 40 but not floored, rise goes into slot 5, and life
     * is cast without a cap.
     */
    public static void foam(ServerLevel level, Vec3 at, double radius, int count, double rise,
            int life) {
        FxPacket pkt = new FxPacket((byte) 9,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(40, count), (float) rise,
                        level.f_46441_.m_188503_(100000)}, -1, (byte) life);
        send(level, pkt);
    }

    /**
     * Type 10 with slot 2 fixed at 0, since no roll is taken; rings and spikes pass through
     * uncapped.
     */
    public static void ripple(ServerLevel level, Vec3 at, float yaw, float pitch,
            double radius, int rings, int spikes, int color, int life) {
        FxPacket pkt = new FxPacket((byte) 10,
                at.f_82479_, at.f_82480_, at.f_82481_, new float[]{yaw, pitch, 0f,
                (float) radius, rings, spikes, level.f_46441_.m_188503_(100000)},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Dragon from {@code from} to {@code to}; flip and rise are packed onto the mode (+10, +100). */
    public static void dragon(ServerLevel level, Vec3 from, Vec3 to, double width, double amp,
            double waves, int mode, boolean flip, boolean rise, int color, int life) {
        Vec3 d = to.m_82546_(from);
        // Slot 6 adds flip and rise onto the caller's mode, so mode 2 with both flags set becomes
        // 112. fireDragon reuses this type 11 with a base of 1000.
        FxPacket pkt = new FxPacket((byte) 11,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) amp, (float) waves,
                        mode + (flip ? 10 : 0) + (rise ? 100 : 0)},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Flame slash arc. */
    public static void flameArc(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int color, int life, boolean reverse) {
        // Type 12, with the same sign-and-seed packing in slot 6 as wave.
        FxPacket pkt = new FxPacket((byte) 12,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg,
                (reverse ? -1 : 1) * (1 + level.f_46441_.m_188503_(9999))},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Rising blaze of fire tongues. */
    public static void blaze(ServerLevel level, Vec3 at, double radius, int tongues, int life) {
        // tongues is capped at 36, slot 5 stays 0 and the color is fixed at -1.
        FxPacket pkt = new FxPacket((byte) 13,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(36, tongues), 0f,
                        level.f_46441_.m_188503_(100000)}, -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Fire tiger from {@code from} toward {@code to}. */
    public static void tiger(ServerLevel level, Vec3 from, Vec3 to, double size, int life) {
        Vec3 d = to.m_82546_(from);
        // size goes in slot 3, slots 4 and 5 are sent as 0, and slot 6 takes a drawn seed.
        FxPacket pkt = new FxPacket((byte) 14,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) size, 0f, 0f, level.f_46441_.m_188503_(100000)},
                -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 15 line effect from from toward to, with tongues capped at 56 (a higher cap than
     * blaze's 36) and color -1.
     */
    public static void inferno(ServerLevel level, Vec3 from, Vec3 to, double radius, int tongues,
            int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 15,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) radius, Math.min(56, tongues), 0f, level.f_46441_.m_188503_(100000)},
                -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 16 arc with wave's sign-and-seed packing in slot 6 and a color chosen by the caller.
     */
    public static void mistArc(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int color, int life, boolean reverse) {
        FxPacket pkt = new FxPacket((byte) 16,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg,
                (reverse ? -1 : 1) * (1 + level.f_46441_.m_188503_(9999))},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 17 with count capped at 48 and low sent as 1 or 0 in slot 5; color is fixed at -1.
     */
    public static void cloud(ServerLevel level, Vec3 at, double radius, int count, boolean low,
            int life) {
        FxPacket pkt = new FxPacket((byte) 17,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(48, count), low ? 1f : 0f,
                        level.f_46441_.m_188503_(100000)}, -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 18 line effect: radius in slot 3, cells capped at 48 in slot 4 and a drawn seed in slot
     * 6.
     */
    public static void lance(ServerLevel level, Vec3 from, Vec3 to, double radius, int cells,
            int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 18,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) radius, Math.min(48, cells), 0f, level.f_46441_.m_188503_(100000)},
                -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 19; the count sits in slot 5 (capped at 48) after radius and height, unlike the point
     * effects that put counts in slot 4.
     */
    public static void school(ServerLevel level, Vec3 center, double radius, double height, int count,
            int life) {
        FxPacket pkt = new FxPacket((byte) 19,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, (float) height, Math.min(48, count),
                        level.f_46441_.m_188503_(100000)}, -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 20 rotated effect built from length, width and curl. Slot 6 is 0 instead of a seed, and
     * the color is a fixed value rather than a caller argument.
     */
    public static void whip(ServerLevel level, Vec3 from, float yaw, float pitch, float roll,
            double length, double width, double curl, int life) {
        FxPacket pkt = new FxPacket((byte) 20,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{yaw, pitch, roll, (float) length, (float) width, (float) curl, 0f},
                -37963, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 21 with count capped at 16 and the same fixed color as whip.
     */
    public static void hearts(ServerLevel level, Vec3 at, double size, int count, int life) {
        FxPacket pkt = new FxPacket((byte) 21,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, Math.min(16, count), 0f,
                        level.f_46441_.m_188503_(100000)},
                -37963, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /**
     * Type 22 arc with wave's sign-and-seed packing, but with a fixed color in place of a color
     * parameter.
     */
    public static void sunArc(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int life, boolean reverse) {
        FxPacket pkt = new FxPacket((byte) 22,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg,
                (reverse ? -1 : 1) * (1 + level.f_46441_.m_188503_(9999))},
                -24544, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Fire dragon — the dragon packet with mode 1000 and a fixed color. */
    public static void fireDragon(ServerLevel level, Vec3 from, Vec3 to, double width,
            double amp, double waves, boolean flip, boolean rise, int life) {
        Vec3 d = to.m_82546_(from);
        // Slot 6 is 1000 plus the dragon flags, so flip alone sends 1010 and both flags send 1110.
        // This value is what separates it from a dragon call, since the type byte is the same 11.
        FxPacket pkt = new FxPacket((byte) 11,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) amp, (float) waves,
                        1000 + (flip ? 10 : 0) + (rise ? 100 : 0)},
                -34280, (byte) Math.min(127, life));
        send(level, pkt);
    }

    /** Claw-mark arc. */
    public static void claw(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int color, int life, boolean reverse) {
        // Type 23, with the same layout and slot 6 packing as wave.
        FxPacket pkt = new FxPacket((byte) 23,
                center.f_82479_, center.f_82480_, center.f_82481_, new float[]{yaw, pitch, roll,
                (float) radius, (float) width, (float) halfDeg,
                (reverse ? -1 : 1) * (1 + level.f_46441_.m_188503_(9999))},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Fangs snapping shut. */
    public static void bite(ServerLevel level, Vec3 at, double size, int life) {
        // Type 24 carries only size in slot 3; every other slot is zero and the color is -1.
        FxPacket pkt = new FxPacket((byte) 24,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, 0f, 0f, 0f},
                -1, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Dark iron ball flying from {@code from} to {@code to}. */
    public static void ironBall(ServerLevel level, Vec3 from, Vec3 to, double radius, double height,
            double bulge, int life) {
        Vec3 d = to.m_82546_(from);
        // The slot 6 draw here has bound 100, not the 100000 most builders use; the color is
        // fixed.
        FxPacket pkt = new FxPacket((byte) 25,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) radius, (float) height, (float) bulge,
                        level.f_46441_.m_188503_(100)}, 0xFF303034, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Temari ball flying from {@code from} to {@code to}. */
    public static void temari(ServerLevel level, Vec3 from, Vec3 to, double radius, double height,
            double bulge, int life) {
        Vec3 d = to.m_82546_(from);
        // Type 61, with life passed through lf, so it is clamped to 2..127 instead of only capped.
        FxPacket pkt = new FxPacket((byte) 61,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) radius, (float) height, (float) bulge,
                        level.f_46441_.m_188503_(100000)}, 0xFFE83050, lf(life));
        send(level, pkt);
    }


    /** Arrow volley from {@code from} to {@code to}. */
    public static void arrows(ServerLevel level, Vec3 from, Vec3 to, double width, int count,
            int life) {
        Vec3 d = to.m_82546_(from);
        // count is capped at 12, the lowest count cap in this class.
        FxPacket pkt = new FxPacket((byte) 62,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, Math.min(12, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFF2A3A, lf(life));
        send(level, pkt);
    }


    /** Ground cracks radiating from a point. */
    public static void cracks(ServerLevel level, Vec3 ground, double radius, int count, int life) {
        // count is capped at 16, and the anchor is the ground point.
        FxPacket pkt = new FxPacket((byte) 26,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(16, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFF201810, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Petals around a point. */
    public static void petals(ServerLevel level, Vec3 at, double radius, int count, int life) {
        // count is capped at 40; the color matches blossom's.
        FxPacket pkt = new FxPacket((byte) 27,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(40, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFF9CC2, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** A single blossom at a random rotation. */
    public static void blossom(ServerLevel level, Vec3 at, double size, int life) {
        // Slot 6 is level.f_46441_.m_188501_() scaled by 6.28f instead of an integer seed.
        FxPacket pkt = new FxPacket((byte) 28,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, 0f, 0f,
                        level.f_46441_.m_188501_() * 6.28f}, 0xFFFF9CC2, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Butterflies around a point. */
    public static void butterflies(ServerLevel level, Vec3 at, double radius, int count,
            int life) {
        // count is capped at 24.
        FxPacket pkt = new FxPacket((byte) 29,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(24, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFB98CFF, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Web of spokes and rings; {@code contract} is packed as +1000 on {@code travel}. */
    public static void web(ServerLevel level, Vec3 center, float yaw, float pitch, float spinPerTick,
            double radius, int spokes, int rings, double travel, boolean contract, int color,
            int life) {
        // Slot 2 carries spinPerTick in place of roll, and contract adds 1000 to travel, so travel
        // 3.5 with contract sends 1003.5. spokes and rings are uncapped.
        FxPacket pkt = new FxPacket((byte) 30,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{yaw, pitch, spinPerTick, (float) radius, spokes, rings,
                        (float) travel + (contract ? 1000f : 0f)}, color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Dome of meridians and parallels on {@code ground}. */
    public static void dome(ServerLevel level, Vec3 ground, double radius, int meridians,
            int parallels, boolean contract, int color, int life) {
        // contract is sent as 1 or 0 in slot 6, not added onto another value as in web; meridians
        // and parallels are uncapped.
        FxPacket pkt = new FxPacket((byte) 31,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, meridians, parallels, contract ? 1f : 0f},
                color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** Threads from {@code from} to {@code to}. */
    public static void threads(ServerLevel level, Vec3 from, Vec3 to, double spread, int count,
                               float roll, double wave, int color, int life) {
        Vec3 d = to.m_82546_(from);
        // roll goes in slot 5 here, not slot 2, and count is uncapped; slot 6 carries wave instead
        // of a seed.
        FxPacket pkt = new FxPacket((byte) 32,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) spread, count, roll, (float) wave}, color, (byte) Math.min(127, life));
        send(level, pkt);
    }


    /** A lash from base to tip; {@code kind} selects its variant. */
    public static void muzanLash(ServerLevel level, Vec3 base, Vec3 tip, double thickness,
            double sweepDeg, int kind, int life) {
        Vec3 d = tip.m_82546_(base);
        // kind is passed into slot 5 as a float without any range check.
        FxPacket pkt = new FxPacket((byte) 63,
                base.f_82479_, base.f_82480_, base.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) thickness, (float) sweepDeg, kind,
                        level.f_46441_.m_188503_(100000)}, 0xFF8A0F1A, lf(life));
        send(level, pkt);
    }


    /** A maw opening from {@code chest} along {@code dir} for {@code range} blocks. */
    public static void muzanMaw(ServerLevel level, Vec3 chest, Vec3 dir, double range,
            double size, boolean inhale, int life) {
        // Unlike the from/to builders, the vector is built from dir through m_82541_ and
        // m_82490_(range), so the caller gives a direction and a distance rather than an end
        // point.
        Vec3 d = dir.m_82541_().m_82490_(range);
        // inhale goes out as 1 or 0 in slot 4.
        FxPacket pkt = new FxPacket((byte) 64,
                chest.f_82479_, chest.f_82480_, chest.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) size, inhale ? 1f : 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFFFFFF, lf(life));
        send(level, pkt);
    }


    /** Blood briar: strands erupting from the feet. */
    public static void bloodBriar(ServerLevel level, Vec3 feet, double radius, double height,
                                  int strands, int life) {
        // Here the layout starts at slot 0: radius, height and strands fill slots 0–2 instead of
        // 3–5.
        FxPacket pkt = new FxPacket((byte) 65,
                feet.f_82479_, feet.f_82480_, feet.f_82481_,
                new float[]{(float) radius, (float) height, strands, 0f, 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFF6A0010, lf(life));
        send(level, pkt);
    }

    /**
     * Clamps life to 2..127 before the byte cast, so 0 or a negative life sends 2 and 500 sends
     * 127, with no wrap above 127. Every builder with a type code of 33 or higher uses it.
     */
    private static byte lf(int life) { return (byte) Math.max(2, Math.min(127, life)); }

    /**
     * Type 33 line effect; spinPerTick and roll go in slots 4 and 5, after size.
     */
    public static void sickle(ServerLevel level, Vec3 from, Vec3 to, double size,
            float spinPerTick, float roll, int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 33,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) size, spinPerTick, roll,
                        level.f_46441_.m_188503_(100000)}, 0xFFB01030, lf(life));
        send(level, pkt);
    }


    /**
     * Type 34 ring with an uncapped count; slot 2 holds spinPerTick, so no roll is taken.
     */
    public static void sickleRing(ServerLevel level, Vec3 center, float yaw, float pitch,
            float spinPerTick, double radius, int count, int life) {
        FxPacket pkt = new FxPacket((byte) 34,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{yaw, pitch, spinPerTick, (float) radius, count, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFB01030, lf(life));
        send(level, pkt);
    }


    /**
     * Type 35; the seed draw here uses bound 1000.
     */
    public static void obi(ServerLevel level, Vec3 from, Vec3 to, double width, double wave,
            double waves, int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 35,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) wave, (float) waves,
                        level.f_46441_.m_188503_(1000)}, 0xFFF4E6D6, lf(life));
        send(level, pkt);
    }


    /**
     * Type 36; count is uncapped and size follows it in slot 5.
     */
    public static void eyes(ServerLevel level, Vec3 center, double radius, int count,
            double size, int life) {
        FxPacket pkt = new FxPacket((byte) 36,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, count, (float) size,
                        level.f_46441_.m_188503_(100000)}, 0xFFB070FF, lf(life));
        send(level, pkt);
    }


    /**
     * Type 37 anchored at mouth: range in slot 3 and halfDeg in slot 4, one slot earlier than the
     * arc builders put halfDeg.
     */
    public static void whisper(ServerLevel level, Vec3 mouth, float yaw, float pitch, double range,
            double halfDeg, int life) {
        FxPacket pkt = new FxPacket((byte) 37,
                mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                new float[]{yaw, pitch, 0f, (float) range, (float) halfDeg, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFB070FF, lf(life));
        send(level, pkt);
    }


    /** Shadow on the ground; {@code burst} is sent as a flag. */
    public static void shadow(ServerLevel level, Vec3 ground, double radius, double height,
            int count, boolean burst, int life) {
        // burst rides in slot 2, the slot other builders use for roll; count is capped at 40.
        FxPacket pkt = new FxPacket((byte) 38,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{0f, 0f, burst ? 1f : 0f, (float) radius,
                        (float) height, Math.min(40, count),
                        level.f_46441_.m_188503_(100000)}, 0xFF101014, lf(life));
        send(level, pkt);
    }


    /** Shadow slash arc; the seed's sign carries {@code reverse}. */
    public static void shadowSlash(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, double width, double halfDeg, int life, boolean reverse) {
        // Drawn once and stored, so the sign flip and the value come from the same draw. The +1
        // keeps a zero draw from losing the sign, and seeds up to 100001 stay exact as floats,
        // which hold every integer up to 16777216.
        int seed = 1 + level.f_46441_.m_188503_(100000);
        FxPacket pkt = new FxPacket((byte) 39,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{yaw, pitch, roll, (float) radius, (float) width, (float) halfDeg,
                        reverse ? (float) -seed : (float) seed},
                0xFF101014, lf(life));
        send(level, pkt);
    }


    /** Blades orbiting around {@code at}; {@code follow}'s id (+1, 0 for none) is sent along. */
    public static void bloodStorm(ServerLevel level, @Nullable Entity follow, Vec3 at, double radius,
            double height, int blades, float spinPerTick, int life) {
        // Slot 0 is follow.m_19879_() plus 1, or 0 for null, so an id of 0 still sends 1 and stays
        // distinct from having no entity; blades are capped at 40.
        FxPacket pkt = new FxPacket((byte) 40,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{follow == null ? 0f : follow.m_19879_() + 1, 0f, spinPerTick,
                        (float) radius, (float) height, Math.min(40, blades),
                        level.f_46441_.m_188503_(100000)}, 0xFFE02018, lf(life));
        send(level, pkt);
    }


    /**
     * Type 41 with only yaw in the rotation slots and size in slot 3.
     */
    public static void goldfish(ServerLevel level, Vec3 at, float yaw, double size, int life) {
        FxPacket pkt = new FxPacket((byte) 41,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{yaw, 0f, 0f, (float) size, 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFF8A26, lf(life));
        send(level, pkt);
    }


    /**
     * count is capped at 60; 0xFFFFFFFF is the same int as the -1 color other builders pass.
     */
    public static void needles(ServerLevel level, Vec3 from, Vec3 to, double spread, int count,
            int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 42,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) spread, Math.min(60, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFFFFFF, lf(life));
        send(level, pkt);
    }


    /**
     * Type 43 carries only radius and a seed.
     */
    public static void waterOrb(ServerLevel level, Vec3 center, double radius, int life) {
        FxPacket pkt = new FxPacket((byte) 43,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFB8E0FF, lf(life));
        send(level, pkt);
    }


    /**
     * Type 44 from base to tip, with thickness and curl in slots 3 and 4.
     */
    public static void tentacle(ServerLevel level, Vec3 base, Vec3 tip, double thickness, double curl,
            int life) {
        Vec3 d = tip.m_82546_(base);
        FxPacket pkt = new FxPacket((byte) 44,
                base.f_82479_, base.f_82480_, base.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) thickness, (float) curl, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFF0DADA, lf(life));
        send(level, pkt);
    }


    /**
     * count is capped at 80, the highest cap in this class.
     */
    public static void fishSwarm(ServerLevel level, Vec3 from, Vec3 to, double spread, int count,
            int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 45,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) spread, Math.min(80, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFFFFFFF, lf(life));
        send(level, pkt);
    }


    /**
     * Type 46 set by yaw and pitch from from; length, radius and count (capped at 16) fill slots
     * 3–5.
     */
    public static void rings(ServerLevel level, Vec3 from, float yaw, float pitch, double length,
            double radius, int count, int life) {
        FxPacket pkt = new FxPacket((byte) 46,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{yaw, pitch, 0f, (float) length, (float) radius, Math.min(16, count),
                        level.f_46441_.m_188503_(100000)}, 0xFFFFFFFF, lf(life));
        send(level, pkt);
    }

    /**
     * Type 47 from base to head, with thickness and sway in slots 3 and 4.
     */
    public static void woodDragon(ServerLevel level, Vec3 base, Vec3 head, double thickness,
            double sway, int life) {
        Vec3 d = head.m_82546_(base);
        FxPacket pkt = new FxPacket((byte) 47,
                base.f_82479_, base.f_82480_, base.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) thickness, (float) sway, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFF8A6038, lf(life));
        send(level, pkt);
    }

    /**
     * Type 48 line effect that carries only radius and a seed besides the vector.
     */
    public static void gust(ServerLevel level, Vec3 from, Vec3 to, double radius, int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 48,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) radius, 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFE0F0EC, lf(life));
        send(level, pkt);
    }

    /** Compass set on {@code ground} with {@code needles} needles. */
    public static void compass(ServerLevel level, Vec3 ground, double radius, int needles, int life) {
        // needles is sent uncapped.
        FxPacket pkt = new FxPacket((byte) 49,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, needles, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFF7FE0FF, lf(life));
        send(level, pkt);
    }

    /**
     * Type 50 point burst with spikes capped at 32 and the caller's color.
     */
    public static void shock(ServerLevel level, Vec3 at, double size, int spikes, int color,
            int life) {
        FxPacket pkt = new FxPacket((byte) 50,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, Math.min(32, spikes), 0f,
                        level.f_46441_.m_188503_(100000)}, color, lf(life));
        send(level, pkt);
    }

    /**
     * Type 51 uses shadowSlash's seed packing: one stored draw plus 1, negated when reverse is
     * set. spikes are capped at 48 in slot 4, with halfDeg in slot 5.
     */
    public static void shockwave(ServerLevel level, Vec3 center, float yaw, float pitch, float roll,
            double radius, int spikes, double halfDeg, int life, boolean reverse) {
        int seed = 1 + level.f_46441_.m_188503_(100000);
        FxPacket pkt = new FxPacket((byte) 51,
                center.f_82479_, center.f_82480_, center.f_82481_,
                new float[]{yaw, pitch, roll, (float) radius, Math.min(48, spikes),
                        (float) halfDeg, reverse ? (float) -seed : (float) seed},
                0xFF7FE0FF, lf(life));
        send(level, pkt);
    }

    /**
     * Type 52 with petals uncapped. This builder and the five after it send WHITE_BLUE, which the
     * dark palette turns into 0x02BFE8FF.
     */
    public static void iceLotus(ServerLevel level, Vec3 at, double size, int petals, int life) {
        FxPacket pkt = new FxPacket((byte) 52,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) size, petals, 0f,
                        level.f_46441_.m_188503_(100000)}, WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /**
     * Type 53 line effect with width, wave and waves in slots 3–5.
     */
    public static void frostStream(ServerLevel level, Vec3 from, Vec3 to, double width,
            double wave, double waves, int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 53,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) width, (float) wave, (float) waves, level.f_46441_.m_188503_(100000)},
                WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /**
     * count is capped at 60 in slot 4, and height goes in slot 5.
     */
    public static void icicles(ServerLevel level, Vec3 ground, double radius, int count,
            double height, int life) {
        FxPacket pkt = new FxPacket((byte) 54,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(60, count), (float) height,
                        level.f_46441_.m_188503_(100000)}, WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /**
     * bodhisattva is sent as 1 or 0 in slot 4, after height.
     */
    public static void iceStatue(ServerLevel level, Vec3 base, double height, boolean bodhisattva,
            int life) {
        FxPacket pkt = new FxPacket((byte) 55,
                base.f_82479_, base.f_82480_, base.f_82481_,
                new float[]{0f, 0f, 0f, (float) height, bodhisattva ? 1f : 0f, 0f,
                        level.f_46441_.m_188503_(100000)}, WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /**
     * Type 56, carrying only thickness and a seed besides the vector.
     */
    public static void iceVine(ServerLevel level, Vec3 from, Vec3 to, double thickness, int life) {
        Vec3 d = to.m_82546_(from);
        FxPacket pkt = new FxPacket((byte) 56,
                from.f_82479_, from.f_82480_, from.f_82481_,
                new float[]{(float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_,
                        (float) thickness, 0f, 0f, level.f_46441_.m_188503_(100000)},
                WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /**
     * count is capped at 60.
     */
    public static void iceShards(ServerLevel level, Vec3 at, double radius, int count,
            int life) {
        FxPacket pkt = new FxPacket((byte) 57,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{0f, 0f, 0f, (float) radius, Math.min(60, count), 0f,
                        level.f_46441_.m_188503_(100000)}, WHITE_BLUE, lf(life));
        send(level, pkt);
    }

    /** Blades around an entity's body, centered 1.1 above its feet. */
    public static void bodyBlades(ServerLevel level, Entity follow, double length, int count,
            int life) {
        // The position is fixed when the packet is built. As in bloodStorm, slot 0 also carries
        // m_19879_() plus 1, but there is no null case because follow is dereferenced here.
        Vec3 at = follow.m_20182_().m_82520_(0, 1.1, 0);
        FxPacket pkt = new FxPacket((byte) 58,
                at.f_82479_, at.f_82480_, at.f_82481_,
                new float[]{follow.m_19879_() + 1, 0f, 0f, (float) length,
                        Math.min(40, count), 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFB070FF, lf(life));
        send(level, pkt);
    }

    /**
     * Type 59 at ground, turned by yaw, with doorWidth and height in slots 3 and 4.
     */
    public static void fusuma(ServerLevel level, Vec3 ground, float yaw, double doorWidth, double height,
                              int life) {
        FxPacket pkt = new FxPacket((byte) 59,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{yaw, 0f, 0f, (float) doorWidth, (float) height, 0f,
                        level.f_46441_.m_188503_(100000)}, 0xFFF2E8CC, lf(life));
        send(level, pkt);
    }

    /**
     * Type 60: width, height and travel fill slots 3–5, with a drawn seed in slot 6.
     */
    public static void woodWall(ServerLevel level, Vec3 ground, float yaw, double width,
            double height, double travel, int life) {
        FxPacket pkt = new FxPacket((byte) 60,
                ground.f_82479_, ground.f_82480_, ground.f_82481_,
                new float[]{yaw, 0f, 0f, (float) width, (float) height, (float) travel,
                        level.f_46441_.m_188503_(100000)}, 0xFF8A5A2E, lf(life));
        send(level, pkt);
    }
}
