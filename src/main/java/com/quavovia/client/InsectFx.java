package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Butterfly swarm effect: a drifting swarm of two-winged butterflies built from quads.
 *  Wings flap with a sine of time while each butterfly drifts on a wobbly path through
 *  the area. */
final class InsectFx {

    private InsectFx() {}

    static final float[] WHITE = {1f, 1f, 1f};
    static final float[] LILAC = {.78f, .55f, 1f};
    static final float[] VIOLET = {.55f, .25f, .95f};
    static final float[] TEAL = {.35f, .9f, .85f};

    private static Vec3 v(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    private static void q(VertexConsumer b, Matrix4f m, Vec3 a, Vec3 bb, Vec3 c, Vec3 d,
                          float[] ca, float aa, float[] cb, float ab, float[] cc, float ac,
                          float[] cd, float ad) {
        FxRenderer.quad(b, m, a, bb, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    /** One two-winged butterfly at {@code pos}, nose along {@code fwd}. {@code flap} tilts
     *  the wings: 0 = spread flat, PI/2 = straight up. Inner edge white → outer tip
     *  colored, so it reads as a butterfly not a splat. */
    static void butterfly(VertexConsumer b, Matrix4f m, Vec3 pos, Vec3 fwd, double size,
                          double flap, float alpha, float[] tip) {
        if (alpha <= .01f) return;
        Vec3 side = fwd.cross(new Vec3(0, 1, 0));
        // A vertical fwd gives a zero cross product with up, so the x axis stands in for the side.
        side = side.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : side.normalize();
        Vec3 upl = side.cross(fwd).normalize();
        // s = -1 and +1 mirror the same two quads into the left and right wing.
        for (int s = -1; s <= 1; s += 2) {
            // flap 0 lays the wing along side; PI/2 points it straight along the local up.
            Vec3 wing = side.scale(s * Math.cos(flap)).add(upl.scale(Math.sin(flap)));
            // Inner edge (white) constrained across the body, outer tip (colored) swung out.
            Vec3 b0 = pos.add(fwd.scale(size * .30)), b1 = pos.subtract(fwd.scale(size * .10)),
                    b2 = pos.subtract(fwd.scale(size * .40));
            Vec3 t1 = pos.add(wing.scale(size * 1.15)).add(fwd.scale(size * .40));
            Vec3 t2 = pos.add(wing.scale(size * .95)).subtract(fwd.scale(size * .20));
            q(b, m, b0, t1, t2, b1, WHITE, alpha, tip, alpha * .9f, LILAC, alpha * .8f, WHITE, alpha);
            Vec3 t3 = pos.add(wing.scale(size * .75)).subtract(fwd.scale(size * .35));
            Vec3 t4 = pos.add(wing.scale(size * .35)).subtract(fwd.scale(size * .80));
            q(b, m, b1, t3, t4, b2, WHITE, alpha * .9f, LILAC, alpha * .8f, tip, alpha * .7f, WHITE, alpha * .8f);
        }
    }

    static void swarm(VertexConsumer b, Matrix4f m, FxPacket fx, float age, int dur, Camera cam) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 right = v(cam.getLeftVector()), up = v(cam.getUpVector());
        double radius = p[3];
        // At least two butterflies, whatever p[4] holds.
        int n = Math.max(2, (int) p[4]);
        // Fixed seed from p[6]: every frame replays the same sequence. The number and order of
        // nextDouble calls per butterfly must stay unchanged, or the butterflies jump between
        // frames.
        Random rnd = new Random((long) p[6] * 47L);
        float lf = age / dur;
        // Ease-out: lf * 1.2 is capped at 1, so the full spread is reached at about 83% of life.
        double spill = 1 - Math.pow(1 - Math.min(1.0, lf * 1.2), 2); // fastest at the start
        // Fades in over the first 10% of life, holds until 60%, then fades out (lf 0.8 gives 0.5).
        float alpha = lf < .1f ? lf / .1f : (lf > .6f ? 1 - (lf - .6f) / .4f : 1f);

        for (int i = 0; i < n; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            double elev = .15 + rnd.nextDouble() * .60;
            // Elevation runs from 0.15 to 0.75; ce keeps dir at unit length.
            double ce = Math.sqrt(1 - elev * elev);
            Vec3 dir = new Vec3(ce * Math.cos(ang), elev, ce * Math.sin(ang));
            double dist = radius * (.60 + .60 * rnd.nextDouble());   // home spread
            double phase = rnd.nextDouble() * 6.28;
            double size = radius * (.09 + .05 * rnd.nextDouble());
            double speed = 1.4 + .6 * rnd.nextDouble();
            // Wandering offset: butterflies drift, they don't orbit.
            Vec3 wander = new Vec3(Math.sin(age * .45 + phase), Math.sin(age * .6 + phase * 2) * .6,
                    Math.cos(age * .4 + phase)).scale(radius * .12 * lf);
            Vec3 home = center.add(dir.scale(dist * spill)).add(wander);
            // Radius is floored at 0.1, so a tiny radius cannot blow up the wander's pull on the
            // heading.
            Vec3 fwd = dir.add(wander.scale(.5 / Math.max(.1, radius))).normalize();
            // Amplitude 1.1 rad keeps the wings between about -63° and +63°.
            double flap = Math.sin(age * speed + phase) * 1.10;
            butterfly(b, m, home, fwd, size, flap, alpha, (i % 3 == 0) ? TEAL : VIOLET);
            // Faint dusting trail behind each one.
            Vec3 tr = home.subtract(fwd.scale(size * 1.5)).add(0, -size * .5, 0);
            Vec3 rr = right.scale(size * .12), uu = up.scale(size * .12);
            // A camera-facing diamond with transparent side corners, giving a soft streak.
            q(b, m, tr.subtract(rr), tr.add(uu), tr.add(rr), tr.subtract(uu),
                    WHITE, alpha * .8f, LILAC, 0f, WHITE, alpha * .8f, LILAC, 0f);
        }
    }
}
