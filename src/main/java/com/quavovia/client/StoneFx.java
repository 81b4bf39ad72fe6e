package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stone visuals: the chained iron ball, and the impact ground-cracks with their dust bloom.
 */
final class StoneFx {

    // Earthy iron-greys and warm dust tones.
    static final float[] IRON = {0.17F, 0.17F, 0.19F};
    static final float[] IRON_EDGE = {0.08F, 0.08F, 0.09F};
    static final float[] CHAIN = {0.30F, 0.30F, 0.33F};
    static final float[] SHINE = {0.85F, 0.86F, 0.90F};
    static final float[] CRACK = {0.10F, 0.08F, 0.06F};
    static final float[] DUST = {0.75F, 0.68F, 0.55F};

    private static Vec3 v(Vector3f f) {
        return new Vec3(f.x(), f.y(), f.z());
    }

    private static void quad(VertexConsumer buf, Matrix4f pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            float[] rgb, float a0, float[] r1, float a1, float[] r2, float a2, float[] r3, float a3) {
        FxRenderer.quad(buf, pose, a, b, c, d, rgb, a0, r1, a1, r2, a2, r3, a3);
    }

    private static void overlay(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] rgb, float alpha) {
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(a, b, c, d, rgb, alpha));
    }

    private static Vec3 bez(Vec3 p0, Vec3 p1, Vec3 p2, double t) {
        double u = 1 - t;
        return p0.m_82490_(u * u).m_82549_(p1.m_82490_(2 * u * t)).m_82549_(p2.m_82490_(t * t));
    }

    /**
     * The iron ball. Params: p[0..2] offset to the target, p[3] radius, p[4] arch height,
     * p[5] sideways curve, p[6] spin phase.
     * It travels a quadratic bezier; a chain of alternating thick and thin bars trails it back to the source.
     */
    static void ironBall(VertexConsumer buf, Matrix4f pose, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 src = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 axis = new Vec3(p[0], p[1], p[2]);
        Vec3 end = src.m_82549_(axis);
        double r = p[3];
        // Crossing with world up gives zero when the throw is straight up or down; the fallback to
        // the X axis keeps the normalize from dividing by zero.
        Vec3 side = axis.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        // The control point is the midpoint, lifted by p[4] and pushed sideways by p[5]. With both
        // at zero the path is a straight line.
        Vec3 control = src.m_82549_(end).m_82490_(0.5).m_82520_(0, p[4], 0).m_82549_(side.m_82490_(p[5]));

        Vec3 camPos = cam.m_90583_();
        Vec3 right = v(cam.m_252775_());
        Vec3 up = v(cam.m_253028_());

        // The flight along the arc takes the first part of the life (at least 2 ticks); afterwards
        // the ball rests at the target until it fades.
        float launchSec = Math.max(2F, life * 0.30F);
        // With life 20 the flight takes 6 ticks. At age 3, prog is 0.5 and the smoothstep also
        // gives t = 0.5.
        double prog = Math.min(1F, age / launchSec);
        double t = prog * prog * (3 - 2 * prog); // ease in/out so the launch accelerates then settles
        // The ball stays fully opaque for the first 75% of life, then fades linearly to zero. With
        // life 20, age 17.5 gives 0.5.
        float fade = age < life * 0.75F ? 1F : 1F - (age - life * 0.75F) / (life * 0.25F);
        Vec3 center = bez(src, control, end, t);

        // Trailing chain: alternating thick and thin bars along the path up to the ball.
        int links = 16;
        Vec3 prev = src;
        for (int i = 1; i <= links; i++) {
            // Links sample the curve only up to t, so the chain always spans exactly the part of
            // the arc already travelled.
            Vec3 cur = bez(src, control, end, t * i / links);
            Vec3 dir = cur.m_82546_(prev);
            Vec3 toCam = camPos.m_82546_(cur);
            Vec3 perp = dir.m_82537_(toCam);
            // This skips zero-length links (all of them at t = 0) and links pointing straight at
            // the camera, where the cross product vanishes.
            if (perp.m_82556_() > 1.0e-10) {
                perp = perp.m_82541_().m_82490_(r * (i % 2 == 0 ? 0.16 : 0.07));
                Vec3 mid = prev.m_82549_(cur).m_82490_(0.5);
                // Each link is a diamond: its ends sit on the sample points and its waist, 0.16r
                // or 0.07r wide, sits at the midpoint.
                overlay(prev, mid.m_82549_(perp), cur, mid.m_82546_(perp), CHAIN, fade);
            }
            prev = cur;
        }

        // Motion streak to show speed.
        if (prog < 1.0) {
            // The tail starts 0.25 back along the curve parameter, clamped to the source.
            Vec3 tail = bez(src, control, end, Math.max(0, t - 0.25));
            Vec3 perp = center.m_82546_(camPos);
            Vec3 s1 = tail.m_82546_(center);
            perp = s1.m_82537_(perp);
            if (perp.m_82556_() > 1.0e-10) {
                perp = perp.m_82541_().m_82490_(r * 0.9);
                // Repeating the tail turns the quad into a triangle. Alpha 0 at the tail and 0.45
                // at the ball makes the streak fade out behind it.
                quad(buf, pose, tail, tail, center.m_82549_(perp), center.m_82546_(perp),
                        SHINE, 0, SHINE, 0, SHINE, 0.45F, SHINE, 0.45F);
            }
        }

        // The rotating ball: a spiked polygon of overlay triangles, billboarded to the camera.
        double spin = age * 0.7 + p[6];
        int n = 10;
        for (int i = 0; i < n; i++) {
            double a0 = spin + 2 * Math.PI * i / n;
            double a1 = spin + 2 * Math.PI * (i + 1) / n;
            double aMid = (a0 + a1) / 2;
            Vec3 v0 = center.m_82549_(right.m_82490_(Math.cos(a0) * r)).m_82549_(up.m_82490_(Math.sin(a0) * r));
            Vec3 v1 = center.m_82549_(right.m_82490_(Math.cos(a1) * r)).m_82549_(up.m_82490_(Math.sin(a1) * r));
            // every other rim segment gets an outward spike
            Vec3 spike = center.m_82549_(right.m_82490_(Math.cos(aMid) * r * 1.55))
                    .m_82549_(up.m_82490_(Math.sin(aMid) * r * 1.55));
            // Overlay triangles repeat v1 as the fourth corner. Spikes on even segments only give
            // five spikes.
            if (i % 2 == 0) {
                overlay(v0, spike, v1, v1, IRON_EDGE, fade);
            }
            overlay(center, v0, v1, v1, IRON, fade);
        }
        // a tight highlight spot so it reads as a sphere, not a coin
        Vec3 hi = center.m_82549_(right.m_82490_(r * 0.35)).m_82549_(up.m_82490_(r * 0.35));
        Vec3 hr = right.m_82490_(r * 0.22);
        Vec3 hu = up.m_82490_(r * 0.22);
        // Alpha sits on the horizontal corners and is zero on the vertical ones.
        quad(buf, pose, hi.m_82546_(hr), hi.m_82549_(hu), hi.m_82549_(hr), hi.m_82546_(hu),
                SHINE, fade * 0.8F, SHINE, 0, SHINE, fade * 0.8F, SHINE, 0);
    }

    /**
     * Impact cracks. Params: p[3] radius, p[4] fissure count (at least 4), p[6] seed — jagged,
     * sometimes forked fissures radiating from a dark pit. Grow fast, linger, fade.
     */
    static void cracks(VertexConsumer buf, Matrix4f pose, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y() + 0.03, fx.z()); // just above the surface
        double r = p[3];
        int count = Math.max(4, (int) p[4]);
        // The generator is rebuilt from the same seed on every frame, so the layout stays fixed
        // while it grows. The order and number of rng calls below must not change, or every later
        // fissure moves. Only the integer part of p[6] matters.
        long seed = (long) p[6] * 37L;
        Random rng = new Random(seed);
        // Fissures reach full length 3 ticks after the impact.
        double grow = Math.min(1.0, age / 3.0); // races outward
        // Fully opaque for 60% of life, then a linear fade to zero.
        float fade = age < life * 0.6F ? 1F : 1F - (age - life * 0.6F) / (life * 0.4F);

        // The crater fill: an irregular dark pit at the centre.
        int pit = 10;
        for (int i = 0; i < pit; i++) {
            double a0 = 2 * Math.PI * i / pit;
            double a1 = 2 * Math.PI * (i + 1) / pit;
            // The rim radius wobbles between 0.85 and 1.15 of 0.22r. Neighbouring segments compute
            // the same radius for their shared corner.
            double r0 = r * 0.22 * (0.85 + 0.3 * Math.sin(i * 2.7));
            double r1 = r * 0.22 * (0.85 + 0.3 * Math.sin((i + 1) * 2.7));
            overlay(c, c.m_82520_(Math.cos(a0) * r0, 0, Math.sin(a0) * r0),
                    c.m_82520_(Math.cos(a1) * r1, 0, Math.sin(a1) * r1),
                    c.m_82520_(Math.cos(a1) * r1, 0, Math.sin(a1) * r1), CRACK, fade * 0.6F);
        }

        // Radial fissures from the centre, each jagged and sometimes forked, with a mouth WIDTH that is
        // widest at the start and pinches toward the tip.
        for (int k = 0; k < count; k++) {
            // Fissures are evenly spaced, plus up to ±0.25 rad of jitter.
            double base = 2 * Math.PI * k / count + (rng.nextDouble() - 0.5) * 0.5;
            // Reach is 0.65 to 1.0 of r, scaled by the growth.
            double reach = r * (0.65 + 0.35 * rng.nextDouble()) * grow;
            crackLine(c, base, reach, r * 0.07, rng, fade, 6);
            if (rng.nextBoolean()) {
                // a fork branching off the main fissure
                double forkStart = 0.35 + 0.3 * rng.nextDouble();
                Vec3 branch = c.m_82520_(Math.cos(base) * reach * forkStart, 0, Math.sin(base) * reach * forkStart);
                double forkAng = base + (rng.nextBoolean() ? 0.7 : -0.7);
                // Forks are 40% as long, half as wide and use 3 segments.
                crackLine(branch, forkAng, reach * 0.4, r * 0.035, rng, fade, 3);
            }
        }

        // A drifting dust bloom above the cracks, fading fast.
        Vec3 right = v(cam.m_252775_());
        Vec3 up = v(cam.m_253028_());
        float bt = age / life;
        // Dust shows for the first 60% of life. Alpha falls from 0.35 to 0 (bt 0.3 gives 0.175)
        // while the ring rises by 0.6 times bt.
        if (bt < 0.6F) {
            float da = (1F - bt / 0.6F) * 0.35F;
            for (int i = 0; i < 8; i++) {
                double a = 2 * Math.PI * i / 8.0;
                // Eight puffs sit on a ring that widens from 0.4r to r as the cracks grow.
                Vec3 d = c.m_82520_(Math.cos(a) * r * (0.4 + 0.6 * grow), r * 0.12 + bt * 0.6,
                        Math.sin(a) * r * (0.4 + 0.6 * grow));
                Vec3 dr = right.m_82490_(r * 0.28);
                Vec3 du = up.m_82490_(r * 0.28);
                quad(buf, pose, d.m_82546_(dr), d.m_82549_(du), d.m_82549_(dr), d.m_82546_(du),
                        DUST, da, DUST, 0, DUST, da, DUST, 0);
            }
        }
    }

    /** One jagged fissure: a band along a randomly jittered spine, narrowing toward the tip. */
    private static void crackLine(Vec3 origin, double angle, double length, double mouthWidth,
                                   Random rng, float alpha, int segs) {
        Vec3 dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        // This is dir rotated 90 degrees about Y, a horizontal perpendicular.
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        // accumulate the jagged spine
        Vec3 prev = origin;
        for (int s = 1; s <= segs; s++) {
            double f = (double) s / segs;
            // Sideways jitter grows with distance, up to ±0.11 of the length at the tip. The
            // origin itself is never jittered.
            Vec3 cur = origin.m_82549_(dir.m_82490_(length * f))
                    .m_82549_(side.m_82490_((rng.nextDouble() - 0.5) * length * 0.22 * f));
            // mouth width tapers toward the tip; render the band to THIS segment
            double wPrev = mouthWidth * (1.0 - (f - 1.0 / segs) * 0.85);
            double wCur = mouthWidth * (1.0 - f * 0.85);
            Vec3 pA = prev.m_82549_(side.m_82490_(wPrev));
            Vec3 pB = prev.m_82546_(side.m_82490_(wPrev));
            Vec3 cA = cur.m_82549_(side.m_82490_(wCur));
            Vec3 cB = cur.m_82546_(side.m_82490_(wCur));
            overlay(pA, cA, cB, pB, CRACK, alpha * 0.9F);
            prev = cur;
        }
    }

    private StoneFx() {}
}
