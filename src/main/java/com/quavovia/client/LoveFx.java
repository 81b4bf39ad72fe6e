package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Love-themed effects built from quads in a light pink-white/magenta palette: heart
 *  sprites, a curling heart whip and a burst of hearts. */
final class LoveFx {

    private LoveFx() {}

    static final float[] WHITE = {1f, 1f, 1f}, SOFT = {1f, .82f, .92f};
    static final float[] PINK = {1f, .42f, .74f}, MAGENTA = {.92f, .16f, .72f};

    private static Vec3 v(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    private static void q(VertexConsumer b, Matrix4f m, Vec3 a, Vec3 bb, Vec3 c, Vec3 d,
                          float[] ca, float aa, float[] cb, float ab, float[] cc, float ac,
                          float[] cd, float ad) {
        FxRenderer.quad(b, m, a, bb, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    // ---------------------------------------------------------------- hearts
    /** Closed polyline (28 pts) of the parametric heart, centered on origin, radius ~1:
     *  x = 16 sin^3 t, y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t. */
    private static final double[][] HEART = new double[28][2];
    static {
        // 28 samples of t over one full turn; the closing edge is drawn by wrapping the index in
        // heart().
        for (int i = 0; i < HEART.length; i++) {
            double t = Math.PI * 2 * i / HEART.length;
            double x = 16 * Math.pow(Math.sin(t), 3);
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            // x spans about ±16, so dividing by 17 keeps it inside ±1.
            HEART[i][0] = x / 17.0;            // normalize to ~unit
            // The bottom point (t = π) has y = -17; the 2.5 shift puts it at about -0.85 and moves
            // the shape toward center.
            HEART[i][1] = (y + 2.5) / 17.0;
        }
    }

    /** A heart sprite at center {@code c}, spanning {@code size}, in the camera
     *  plane (dir vectors {@code right}/{@code up}) rotated by {@code rot} about the view axis.
     *  {@code glow} adds a soft magenta outline. */
    static void heart(VertexConsumer b, Matrix4f m, Vec3 c, double size, double rot,
                      Vec3 right, Vec3 up, float alpha, boolean glow) {
        if (alpha <= .01f) return;
        // Camera vectors give left, so the negated cosine turns rot 0 into r = right and u = up.
        Vec3 r = right.scale(-Math.cos(rot)).add(up.scale(Math.sin(rot)));
        Vec3 u = right.scale(Math.sin(rot)).add(up.scale(Math.cos(rot)));
        int n = HEART.length;
        for (int i = 0; i < n; i++) {
            double[] p0 = HEART[i], p1 = HEART[(i + 1) % n];
            Vec3 a0 = c.add(r.scale(p0[0] * size)).add(u.scale(p0[1] * size));
            Vec3 a1 = c.add(r.scale(p1[0] * size)).add(u.scale(p1[1] * size));
            // fan from the white center out to the pink outline
            q(b, m, c, a0, a1, a1, WHITE, alpha * .95f, PINK, alpha * .9f, PINK, alpha * .9f, PINK, alpha * .9f);
            if (glow) { // soft magenta ring pushed out from center
                // The ring reaches 1.28x the outline radius, with alpha 0 at its outer edge.
                Vec3 g0 = c.add(a0.subtract(c).scale(1.28)), g1 = c.add(a1.subtract(c).scale(1.28));
                q(b, m, a0, g0, g1, a1, MAGENTA, alpha * .55f, MAGENTA, 0f, MAGENTA, 0f, MAGENTA, alpha * .55f);
            }
        }
    }

    // ------------------------------------------------------------------ whip
    /** A whip ribbon that extends from the origin along yaw/pitch ({@code p[0]}, {@code p[1]},
     *  degrees), curling by {@code p[5]} turns in the plane tilted by roll ({@code p[2]}),
     *  then retracts from the base while fading; a heart rides the live tip. */
    static void whip(VertexConsumer b, Matrix4f m, FxPacket fx, float age, int dur, Camera cam) {
        float[] p = fx.p();
        double yaw = Math.toRadians(p[0]), pitch = Math.toRadians(p[1]), roll = Math.toRadians(p[2]),
                len = p[3], w = p[4], arc = p[5];
        // Minecraft yaw/pitch convention: yaw 0, pitch 0 points along +z; positive pitch points
        // down.
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 r = f.cross(new Vec3(0, 1, 0));
        // Looking straight up or down gives a zero cross product, so the x axis is used instead.
        if (r.lengthSqr() < 1e-6) r = new Vec3(1, 0, 0);
        r = r.normalize();
        Vec3 u = r.cross(f).normalize();
        Vec3 side = r.scale(Math.cos(roll)).add(u.scale(Math.sin(roll)));
        Vec3 nrm = f.cross(side).normalize();
        Vec3 o = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 camPos = cam.getPosition();
        Vec3 cr = v(cam.getLeftVector()), cu = v(cam.getUpVector());
        // At least 2 ticks; dur 20 gives 7 ticks of extension.
        float strike = Math.max(2, dur * .35f);                 // time for the tip to reach full length
        double tip = Math.min(1.0, age / strike);
        // Retraction eats the ribbon from the base up to 90%, so the last tenth stays until the
        // end.
        double tail = Math.max(0.0, (age - strike) / (dur - strike)) * .9;
        // Opacity drops from 1 to 0.4 over the retract, never fully to 0.
        float alpha = age <= strike ? 1f : 1 - (age - strike) / (dur - strike) * .6f;
        // Follows the sign of arc; a zero arc still spins positively.
        double spin = Math.signum(arc == 0 ? 1 : arc) * .5 * age / dur; // the curl slowly sweeps around
        // Centerline from base (o) to the live tip along the forward param t in [0,1].
        final int N = 36;
        Vec3[] cpt = new Vec3[N + 1];
        cpt[0] = o;
        Vec3 cur = o;
        for (int i = 1; i <= N; i++) {
            double t = i / (double) N;
            // The exponent 1.6 keeps the base fairly straight and packs the curl near the tip.
            double th = arc * Math.PI * 2 * Math.pow(t, 1.6) + spin;   // curl angle, tightening toward the end
            Vec3 dir = f.scale(Math.cos(th)).add(side.scale(Math.sin(th)));
            cur = cur.add(dir.scale(len / N));
            double wob = Math.sin(t * 10 - age * 1.2) * w * .6 * t;    // living ribbon wobble
            cpt[i] = cur.add(nrm.scale(wob));
        }
        // i1 is always at least i0 + 1, so one segment is drawn while i0 < N.
        int i0 = (int) Math.floor(tail * N), i1 = Math.max(i0 + 1, (int) Math.ceil(tip * N));
        for (int i = i0; i < Math.min(N, i1); i++) {
            Vec3 x0 = cpt[i], x1 = cpt[i + 1];
            // Perpendicular to both the segment and the view ray, so the ribbon faces the camera.
            // Degenerate cases are skipped below.
            Vec3 fwd = x1.subtract(x0), right = fwd.cross(camPos.subtract(x0));
            if (right.lengthSqr() < 1e-10) continue;
            right = right.normalize();
            double s0 = i / (double) N, s1 = (i + 1) / (double) N;
            double ww0 = w * taper(s0), ww1 = w * taper(s1);
            // Ramps from 0.1 at the cut tail to full within 1/6 of the length behind it.
            float fa0 = alpha * (float) Math.min(1, (s0 - tail) * 6 + .1), fa1 = alpha * (float) Math.min(1, (s1 - tail) * 6 + .1);
            // Outer glow haze: magenta fading to transparent.
            Vec3 h0 = right.scale(ww0 * 2.3), h1 = right.scale(ww1 * 2.3);
            q(b, m, x0, x0.add(h0), x1.add(h1), x1,     // outer edges 0 → faint haze
                    MAGENTA, fa0 * .45f, MAGENTA, 0f, MAGENTA, 0f, MAGENTA, fa1 * .45f);
            q(b, m, x0, x0.subtract(h0), x1.subtract(h1), x1,
                    MAGENTA, fa0 * .45f, MAGENTA, 0f, MAGENTA, 0f, MAGENTA, fa1 * .45f);
            // Pink body band.
            Vec3 w0 = right.scale(ww0), w1 = right.scale(ww1);
            q(b, m, x0.subtract(w0), x0.add(w0), x1.add(w1), x1.subtract(w1),
                    PINK, fa0 * .9f, PINK, fa0 * .9f, PINK, fa1 * .9f, PINK, fa1 * .9f);
            // White inner core.
            Vec3 g0 = right.scale(ww0 * .35), g1 = right.scale(ww1 * .35);
            q(b, m, x0.subtract(g0), x0.add(g0), x1.add(g1), x1.subtract(g1),
                    WHITE, fa0, WHITE, fa0, WHITE, fa1, WHITE, fa1);
        }
        // The whip's head: the live tip carries a heart.
        int tipI = Math.min(N, i1);
        // The tip heart disappears for the last 20% of the effect.
        if (age < dur * .8f)
            heart(b, m, cpt[tipI], w * 2.6, Math.sin(age * .8) * .4, cr, cu, alpha * .9f, false);
    }

    /** Thin at base and tip, thickest ~15% along, so the ribbon reads as a living whip. */
    private static double taper(double s) {
        // s = 0 gives 0.25, s = 0.15 gives 0.895 (the peak), s = 1 gives 0.3.
        return Math.min(1.0, s * 5 + .25) * (1.0 - 0.7 * s);
    }

    // ---------------------------------------------------------- heart swarm
    /** A burst of hearts: one big heart at the center that pops in with an overshoot,
     *  with smaller hearts flying out around it. */
    static void hearts(VertexConsumer b, Matrix4f m, FxPacket fx, float age, int dur, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 right = v(cam.getLeftVector()), up = v(cam.getUpVector());
        double size = p[3];
        int n = (int) p[4];
        // Fixed seed from p[6]: each frame rebuilds the same hearts, so the call order per heart
        // must stay fixed.
        Random rnd = new Random((long) p[6] * 43L);
        float lf = age / dur;
        // pop reaches 1 at a quarter of the effect's life, where grow lands back on exactly 1.
        float pop = Math.min(1f, lf * 4);                       // snap in
        double grow = pop * (1 + 0.35 * Math.sin(Math.PI * pop)); // brief overshoot
        // Full opacity for the first half, then a linear fade to 0.
        float alpha = lf < .5f ? 1f : 1 - (lf - .5f) / .5f;
        // Central heart that pops in and slowly swells.
        heart(b, m, c, size * grow * (1 + 0.15 * lf), Math.sin(age * .3) * .15, right, up, alpha, true);
        for (int i = 0; i < n; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            // Elevation runs from -0.4 to 1.0, so some hearts fly slightly downward.
            double elev = rnd.nextDouble() * 1.4 - .4;          // burst upward + around
            double ce = Math.sqrt(Math.max(0, 1 - Math.min(1.0, elev * elev)));
            Vec3 dir = new Vec3(ce * Math.cos(ang), elev, ce * Math.sin(ang));
            // Cubic ease-out; lf * 1.7 is capped at 1, so the hearts reach full distance at about
            // 59% of life.
            double dist = size * (1.2 + 1.3 * rnd.nextDouble()) * (1 - Math.pow(1 - Math.min(1.0, lf * 1.7), 3));
            double s = size * (.22 + .18 * rnd.nextDouble());
            double spin = (rnd.nextDouble() - .5) * 2;
            Vec3 hp = c.add(dir.scale(dist)).add(0, size * .5 * lf, 0); // drift up a touch
            heart(b, m, hp, s, spin * age * .2, right, up, alpha * .95f, false);
        }
    }
}
