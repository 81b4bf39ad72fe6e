/*
 * Builds the per-frame geometry for a set of short-lived blood, ribbon, eye, dream-wave and ink
 * effects. Each public effect method reads an FxPacket's position and its float array p, derives a
 * normalised age t = age / life, and emits shapes for that moment. Flat shapes are appended to the
 * shared FxRenderer.OVERLAY_QUADS list, while glow ribbons are written straight to the given
 * VertexConsumer with the given matrix. Jitter comes from a Random seeded with p[6] (shadow also
 * mixes in age), so an effect's random layout stays the same from frame to frame instead of
 * flickering.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Shared overlay + bloom helpers, palette and motion primitives used by the effect modules.
 *  Flat quads go to the overlay list of {@link FxRenderer}; glow lines go through the mesh consumer. */
final class DemonFx {

    /**
     * Colour triples in the 0..1 range, passed as the col arguments below; every effect reads the
     * same array instances, so no caller may write into them.
     */
    static final float[] BLOOD_DARK = {0.20f, 0.00f, 0.03f};
    static final float[] BLOOD      = {0.78f, 0.03f, 0.10f};
    static final float[] BLOOD_GLOW = {1.00f, 0.12f, 0.18f};
    static final float[] CREAM      = {0.97f, 0.93f, 0.86f};
    static final float[] OBI_EDGE   = {1.00f, 0.42f, 0.68f};
    static final float[] OBI_DARK   = {0.42f, 0.16f, 0.24f};
    static final float[] FLOWER_A   = {0.92f, 0.35f, 0.55f};
    static final float[] FLOWER_B   = {0.66f, 0.14f, 0.30f};
    static final float[] SCLERA     = {0.95f, 0.90f, 0.87f};
    static final float[] IRIS       = {0.42f, 0.04f, 0.12f};
    static final float[] VEIN       = {0.78f, 0.12f, 0.18f};
    static final float[] DREAM      = {0.72f, 0.36f, 1.00f};
    static final float[] INK        = {0.02f, 0.02f, 0.03f};
    static final float[] WHITE      = {1f, 1f, 1f};

    /** Mesh quad with per-corner colour and alpha, used for bloom. */
    static void q(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                  float[] ca, float aa, float[] cb, float ab, float[] cc, float ac,
                  float[] cd, float ad) {
        // Pairs each corner with its own colour and alpha, which lets glowLine fade a ribbon from
        // one end to the other.
        FxRenderer.quad(vc, m, a, b, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    /** World-space flat overlay quad (ink, flesh, iris, whites); skipped when nearly transparent. */
    static void overlay(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col, float alpha) {
        // Alpha at or below 0.01 adds nothing to the list, and alpha above 1 is clamped to 1
        // before it is stored.
        if (alpha <= 0.01f) return;
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(a, b, c, d, col, Math.min(1f, alpha)));
    }

    /** World-space flat overlay triangle. */
    static void tri(Vec3 a, Vec3 b, Vec3 c, float[] col, float alpha) {
        // Repeating c as the fourth corner collapses the quad to the triangle a, b, c, so
        // triangles share the overlay list and its alpha rules.
        overlay(a, b, c, c, col, alpha);
    }

    /** Camera-facing ribbon segment between two points (mesh bloom). Degenerate-safe. */
    static void glowLine(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, double w,
                         float[] col, float aA, float aB, Vec3 camPos) {
        // Returns only when both ends are nearly transparent, so a ribbon with one faded end is
        // still drawn.
        if (aA <= 0.01f && aB <= 0.01f) return;
        // side depends on both the segment and the direction from a to the camera; when it comes
        // out near zero, as when a equals b, the segment is dropped so the normalisation below
        // never works on a zero vector.
        Vec3 side = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        if (side.m_82556_() < 1.0e-12) return;
        // After scaling, w is a half-width: the corners sit w either side of the centre line, so
        // the ribbon is 2w wide.
        side = side.m_82541_().m_82490_(w);
        // The corner order a-side, a+side, b+side, b-side keeps the quad from crossing itself; the
        // a corners take aA and the b corners take aB.
        q(vc, m, a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side),
                col, aA, col, aA, col, aB, col, aB);
    }

    /** Camera-facing world-space overlay ribbon between two points (solid, readable linework). */
    static void inkLine(Vec3 a, Vec3 b, double w, float[] col, float alpha, Vec3 camPos) {
        // There is no alpha check here; overlay drops a nearly transparent line only after its
        // corners have been computed.
        Vec3 side = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        if (side.m_82556_() < 1.0e-12) return;
        side = side.m_82541_().m_82490_(w);
        overlay(a.m_82546_(side), a.m_82549_(side), b.m_82549_(side), b.m_82546_(side), col, alpha);
    }

    /** Orthonormal frame {forward, right, up} from spawn yaw/pitch (right horizontal → fans lie upright). */
    static Vec3[] frame(double yawDeg, double pitchDeg) {
        // With this formula, yaw 0 and pitch 0 give forward (0,0,1), yaw 90 gives (-1,0,0), and
        // pitch 90 gives (0,-1,0), so positive pitch points down.
        double y = Math.toRadians(yawDeg), p = Math.toRadians(pitchDeg);
        Vec3 f = new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        Vec3 r = f.m_82537_(new Vec3(0, 1, 0));
        // The fallback is the horizontal right that yaw alone gives at other pitches, for example
        // (-1,0,0) at yaw 0, so the frame does not jump when pitch reaches ±90.
        if (r.m_82556_() < 1e-6) r = new Vec3(-Math.cos(y), 0, -Math.sin(y)); // looking straight up or down
        r = r.m_82541_();
        // Right has no vertical component, so up is the only axis that tilts with pitch.
        Vec3 u = r.m_82537_(f).m_82541_();
        return new Vec3[]{f, r, u};
    }

    /** Two unit vectors spanning the plane perpendicular to dir (for ring/disc basis building). */
    static Vec3[] perp(Vec3 d) {
        Vec3 s = d.m_82537_(new Vec3(0, 1, 0));
        // A vertical d falls back to the x axis as the first basis vector; otherwise that vector
        // is normalised.
        if (s.m_82556_() < 1e-6) s = new Vec3(1, 0, 0); else s = s.m_82541_();
        Vec3 t = s.m_82537_(d).m_82541_();
        return new Vec3[]{s, t};
    }

    /**
     * Smoothstep over t clamped to [0,1]; for example 0.25 gives 0.0625 × 2.5 = 0.15625. Negative
     * inputs give 0, which keeps delayed starts such as the eye openings at zero until their time
     * comes.
     */
    static double smooth(double t) { t = Math.max(0, Math.min(1, t)); return t * t * (3 - 2 * t); }
    static Vec3 vec(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    /** Common fade: full alpha until fadeAt of lifetime, then linear falloff to 0. */
    static float fadeOut(float t, float fadeAt) {
        // For example, with fadeAt 0.7 and t 0.85, the result is 1 - 0.15 / 0.3 = 0.5, and any t
        // at or past 1 gives 0. fadeAt must stay below 1, because 1 - fadeAt is the divisor.
        return t < fadeAt ? 1f : Math.max(0f, 1f - (t - fadeAt) / (1f - fadeAt));
    }

    /** Crescent slash body: dark blood field with a glowing rim; optional serrated teeth. */
    private static void crescent(VertexConsumer vc, Matrix4f m, Vec3 center, Vec3 e1, Vec3 e2,
                                 double theta, double R, double span, float alpha, Random rnd,
                                 Vec3 camPos, boolean teeth) {
        // With 14 segments, t steps from -1 to 1 in increments of 1/7, covering the arc theta ±
        // span.
        final int n = 14;
        Vec3 po = null, pi = null;
        for (int i = 0; i <= n; i++) {
            double t = -1 + 2.0 * i / n;
            double phi = theta + t * span;
            Vec3 dir = e1.m_82490_(Math.cos(phi)).m_82549_(e2.m_82490_(Math.sin(phi)));
            // conc is the crescent's thickness: R × 0.34 at mid-arc and 0 at both tips. For R = 2
            // and t = 0.5, it is 0.68 × 0.75^0.7 ≈ 0.556.
            double conc = R * 0.34 * Math.pow(Math.max(0, 1 - t * t), 0.7);
            Vec3 o = center.m_82549_(dir.m_82490_(R));
            // The inner edge sits at radius R - conc × (1 - 0.15t), so the band is slightly
            // thicker on the negative-t half.
            Vec3 in = center.m_82549_(dir.m_82490_(R - conc)).m_82549_(dir.m_82490_(conc * 0.15 * t));
            // The first sample only seeds po and pi; bands and glow segments start from the second
            // sample.
            if (po != null) {
                overlay(pi, po, o, in, BLOOD_DARK, alpha * 0.93f);
                glowLine(vc, m, po, o, Math.max(0.03, R * 0.05), BLOOD_GLOW, alpha * 0.85f, alpha * 0.85f, camPos);
                glowLine(vc, m, pi, in, Math.max(0.02, R * 0.025), BLOOD, alpha * 0.50f, alpha * 0.50f, camPos);
                // The teeth fall on i = 2, 4, ... 12, six in all, because i = 0 has no previous
                // point and i = 14 has |t| = 1. rnd is drawn only here, six times per call, so the
                // seeded tooth lengths repeat every frame.
                if (teeth && i % 2 == 0 && Math.abs(t) < 0.85) {
                    Vec3 mid = po.m_82549_(o).m_82490_(0.5);
                    // The tip sticks out by R × 0.08 to 0.20 and is pulled back by 0.4 of the edge
                    // segment, which gives the teeth a backward rake.
                    Vec3 tip = mid.m_82549_(dir.m_82490_(R * (0.08 + rnd.nextDouble() * 0.12)))
                            .m_82549_(o.m_82546_(po).m_82490_(-0.4));
                    tri(po, o, tip, BLOOD_DARK, alpha * 0.93f);
                }
            }
            po = o; pi = in;
        }
    }

    // === SICKLE SWIPE: serrated crescent travelling along the throw, two crimson afterimages behind ===
    static void sickle(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // As read below: p[0..2] is the travel vector, p[3] the radius, p[4] the spin in degrees
        // per age unit, p[5] the bank in degrees and p[6] the seed.
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double len = d.m_82553_();
        // A near-zero travel vector falls back to +Z so the basis still exists; the centre then
        // stays at start, because d × reach is tiny.
        Vec3 dir = len < 0.0001 ? new Vec3(0, 0, 1) : d.m_82490_(1.0 / len);
        Vec3[] pp = perp(dir);
        double bank = Math.toRadians(p[5]);
        // local basis: e1 = perpendicular basis rolled by bank, e2 = travel direction
        Vec3 e1 = pp[0].m_82490_(Math.cos(bank)).m_82549_(pp[1].m_82490_(Math.sin(bank)));
        Vec3 e2 = dir;
        float t = age / life;
        // Ease-out travel that reaches 1 at t = 0.85 and then holds; for example, t = 0.425 gives
        // 1 - 0.5^2.2 ≈ 0.78.
        double reach = 1.0 - Math.pow(1.0 - Math.min(1.0, t / 0.85), 2.2);
        Vec3 center = start.m_82549_(d.m_82490_(reach));
        // The radius grows from 75% to 100% of p[3] over the first two age units.
        double R = p[3] * (0.75 + 0.25 * smooth(age / 2.0));
        double spin = Math.toRadians(p[4]);
        float fade = fadeOut(t, 0.70f);
        // The cast truncates the float seed, so seeds that differ only in their fraction give the
        // same teeth.
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        double theta = spin * age;
        // k = 2 is drawn before k = 1. Afterimage k lags by 1.2k of the per-unit spin angle and by
        // 0.06k of reach, with alpha 0.35 / k: 0.35 for the nearer one and 0.175 for the farther
        // one.
        for (int k = 2; k >= 1; k--) { // crimson afterimage crescents trailing the swing
            double tk = theta - spin * k * 1.2;
            // The clamp at 0 keeps an afterimage from being placed behind the start point early in
            // the throw.
            Vec3 cc = start.m_82549_(d.m_82490_(Math.max(0, reach - 0.06 * k)));
            int n = 10; Vec3 prev = null;
            for (int i = 0; i <= n; i++) {
                // Afterimage arcs use 10 segments spanning ±1.7 radians, just inside the main
                // crescent's ±1.75.
                double t2 = -1 + 2.0 * i / n, phi = tk + t2 * 1.7;
                Vec3 o = cc.m_82549_(e1.m_82490_(Math.cos(phi) * R).m_82549_(e2.m_82490_(Math.sin(phi) * R)));
                if (prev != null) glowLine(vc, m, prev, o, R * 0.09, BLOOD, fade * 0.35f / k, fade * 0.35f / k, camPos);
                prev = o;
            }
        }
        // The main crescent comes after the afterimages, so in the mesh order it follows them.
        crescent(vc, m, center, e1, e2, theta, R, 1.75, fade, rnd, camPos, true);
    }

    // === SICKLE RING: crimson rings + toothed arcs spinning while the ring grows ===
    static void sickleRing(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // As read below: p[0] and p[1] are yaw and pitch, p[2] the spin in degrees per age unit,
        // p[3] the final radius, p[4] the number of crescents and p[6] the seed.
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3[] fr = frame(p[0], p[1]); // disc spans right/up of the spawn frame
        Vec3 e1 = fr[1], e2 = fr[2];
        float t = age / life;
        double maxR = p[3];
        // The radius grows from 35% to 100% of maxR over max(2, 25% of life); for example, with
        // life 20 it grows over 5 age units.
        double R = maxR * (0.35 + 0.65 * smooth(age / Math.max(2.0, life * 0.25)));
        // At least one crescent is drawn even when p[4] is below 1.
        int crescents = Math.max(1, (int) p[4]);
        double spin = Math.toRadians(p[2]) * age;
        float fade = fadeOut(t, 0.65f);
        Vec3 camPos = cam.m_90583_();
        Random rnd = new Random((long) p[6]);
        // The loop runs to i == seg inclusive, so the last point lands back on the first and each
        // 40-segment ring closes.
        int seg = 40;
        for (int ring = 0; ring < 2; ring++) { // two concentric whirling rims
            // The inner ring is 0.82 of the radius and turns at 0.8 of the outer ring's angular
            // speed.
            double rr = R * (ring == 0 ? 1.0 : 0.82);
            Vec3 prev = null;
            for (int i = 0; i <= seg; i++) {
                double ph = spin * (ring == 0 ? 1.0 : 0.8) + Math.PI * 2 * i / seg;
                Vec3 o = center.m_82549_(e1.m_82490_(Math.cos(ph) * rr)).m_82549_(e2.m_82490_(Math.sin(ph) * rr));
                float al = fade * (ring == 0 ? 0.32f : 0.20f);
                if (prev != null) glowLine(vc, m, prev, o, R * 0.03, BLOOD, al, al, camPos);
                prev = o;
            }
        }
        for (int k = 0; k < crescents; k++) {
            double th = spin + (Math.PI * 2 * k) / crescents;
            // Each crescent covers 2 × span = 0.9 of its 2π / crescents share, which leaves 10%
            // gaps between neighbours.
            double span = Math.PI / crescents * 0.9;
            int n = 12; Vec3 po = null, pi = null;
            for (int i = 0; i <= n; i++) {
                double t2 = -1 + 2.0 * i / n, phi = th + t2 * span;
                Vec3 dir = e1.m_82490_(Math.cos(phi)).m_82549_(e2.m_82490_(Math.sin(phi)));
                // The width is zero at both tips, and the leading half is thicker. At t2 = 0.5 it
                // is ≈ 0.175R, against ≈ 0.135R at t2 = -0.5.
                double width = R * 0.16 * Math.pow(Math.max(0, 1 - t2 * t2), 0.6) * (1 + 0.6 * Math.max(0, t2));
                Vec3 o = center.m_82549_(dir.m_82490_(R + width * 0.5));
                Vec3 in = center.m_82549_(dir.m_82490_(R - width * 0.5));
                if (po != null) {
                    overlay(pi, po, o, in, BLOOD_DARK, fade * 0.92f);
                    glowLine(vc, m, po, o, Math.max(0.03, R * 0.022), BLOOD_GLOW, fade * 0.8f, fade * 0.8f, camPos);
                    // Teeth fall on i = 3, 6, 9 and 12, four per crescent, each taking one draw
                    // from rnd.
                    if (i % 3 == 0) { // teeth on the sweep
                        Vec3 mid = po.m_82549_(o).m_82490_(0.5);
                        Vec3 tip = mid.m_82549_(dir.m_82490_(R * (0.05 + rnd.nextDouble() * 0.06)));
                        tri(po, o, tip, BLOOD_DARK, fade * 0.92f);
                    }
                }
                po = o; pi = in;
            }
        }
    }

    // === OBI: waving, twisting fabric ribbon with a flower seam ===
    static void obi(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // As read below: p[0..2] is the ribbon's full path vector, p[3] the width, p[4] the sway
        // amplitude, p[5] the wave count (at least 0.5) and p[6] a phase offset.
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z()), d = new Vec3(p[0], p[1], p[2]);
        // A zero-length path draws nothing, since no direction can be derived from it.
        double len = d.m_82553_(); if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        Vec3[] pp = perp(dir); Vec3 side = pp[0], up = pp[1];
        double W = p[3], A = p[4], waves = Math.max(0.5, p[5]), phase = p[6] * 0.37;
        float t = age / life;
        // grow moves the head along the path early on, and after 70% of life retract pulls the
        // tail after it.
        double grow = smooth(age / Math.max(2.0, life * 0.30));
        double retract = t > 0.7 ? smooth((t - 0.7) / 0.3) : 0;
        float fade = fadeOut(t, 0.80f);
        Vec3 camPos = cam.m_90583_();
        // The ribbon uses about three samples per unit of path length, and never fewer than 12.
        final int n = Math.max(12, (int) (len * 3));
        Vec3 pl = null, pr = null, pc = null;
        for (int i = 0; i <= n; i++) {
            // Samples cover only the slice [retract, grow] of the path; at the end of life both
            // reach 1 and the ribbon shrinks into the far end.
            double s = retract + (grow - retract) * i / n;
            // env is 0 at s = 0 and for s ≥ 1/1.1 ≈ 0.91, and peaks near s ≈ 0.45, so both ends
            // stay on the straight path while the middle sways.
            double env = Math.sin(Math.PI * Math.min(1.0, s * 1.1)); // widest mid-ribbon
            // wv1 shifts with age, so it travels along the ribbon; wv2 has no age term and stays
            // put.
            double wv1 = Math.sin(Math.PI * 2 * waves * s - age * 0.55 + phase);
            double wv2 = Math.cos(Math.PI * 2 * waves * s * 0.7 + phase);
            Vec3 c = start.m_82549_(d.m_82490_(s)).m_82549_(side.m_82490_(A * wv1 * env))
                    .m_82549_(up.m_82490_(A * 0.5 * wv2 * env));
            double ang = s * Math.PI * 1.3 + phase + age * 0.08;
            Vec3 wdir = side.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
            // The width tapers at the head end: the last sample gets 0.15, the one before it 0.4,
            // then 0.8, and the rest full width.
            double tip = (i == n) ? 0.15 : Math.min(1.0, (n - i) / 2.5);
            Vec3 half = wdir.m_82490_(W * 0.5 * Math.min(1.0, tip));
            Vec3 l = c.m_82546_(half), r = c.m_82549_(half);
            if (pl != null) {
                overlay(pl, pr, r, l, CREAM, fade * 0.96f);
                inkLine(pl, l, W * 0.06, OBI_DARK, fade * 0.8f, camPos);
                inkLine(pr, r, W * 0.06, OBI_DARK, fade * 0.8f, camPos);
                glowLine(vc, m, pl, l, W * 0.12, OBI_EDGE, fade * 0.45f, fade * 0.45f, camPos);
                glowLine(vc, m, pr, r, W * 0.12, OBI_EDGE, fade * 0.45f, fade * 0.45f, camPos);
                // Diamonds sit at i = 1, 4, 7, ... and alternate colour with i / 3: FLOWER_A at i
                // = 1, FLOWER_B at i = 4.
                if (i % 3 == 1) { // flower seam: diamonds alternating between two colours
                    Vec3 mid = pc.m_82549_(c).m_82490_(0.5);
                    Vec3 along = c.m_82546_(pc).m_82490_(0.35), across = half.m_82490_(0.45);
                    float[] fc = ((i / 3) % 2 == 0) ? FLOWER_A : FLOWER_B;
                    overlay(mid.m_82546_(along), mid.m_82549_(across), mid.m_82549_(along), mid.m_82546_(across), fc, fade * 0.9f);
                }
            }
            pl = l; pr = r; pc = c;
        }
    }

    // === EYES: floating almond eyes with veins, iris and mark, opening one after another ===
    static void eyes(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        // R is the ring radius the eyes sit on, S the base eye size and n the eye count, which is
        // at least 1.
        double R = p[3], S = p[5]; int n = Math.max(1, (int) p[4]);
        Random rnd = new Random((long) p[6]);
        Vec3 right = vec(cam.m_252775_()).m_82490_(-1), upv = vec(cam.m_253028_());
        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        for (int k = 0; k < n; k++) {
            // Each eye draws rnd exactly three times in a fixed order (angle, height, size), so
            // every eye keeps its place frame to frame; adding a draw would reshuffle all later
            // eyes.
            double ang = Math.PI * 2 * k / n + rnd.nextDouble() * 0.5;
            // Heights range over [-0.48, 1.12), so the eyes are biased above the centre.
            double h = (rnd.nextDouble() - 0.3) * 1.6;
            double radius = S * (0.75 + rnd.nextDouble() * 0.5);
            double bob = 0.12 * Math.sin(age * 0.15 + k);
            Vec3 c = center.m_82520_(Math.cos(ang) * R, h + bob, Math.sin(ang) * R);
            // Eye k starts opening at age 0.9k and is fully open six age units later; every eye
            // closes over the last 15% of life. For example, eye 2 at age 4.8 gives smooth(0.5) =
            // 0.5.
            double open = smooth((age - k * 0.9) / 6.0) * (1.0 - smooth((t - 0.85) / 0.15));
            // Nearly shut eyes are skipped before any geometry is built.
            if (open <= 0.02) continue;
            int seg = 12;
            Vec3 pt = null, pb = null;
            for (int i = 0; i <= seg; i++) { // upper/lower eyelids: almond, flat shaded
                // The lid half-height is radius × 0.55 × open × (1 - x²), so it is zero at both
                // corners and largest in the middle.
                double x = -1 + 2.0 * i / seg, y = radius * 0.55 * open * (1 - x * x);
                Vec3 u = c.m_82549_(right.m_82490_(x * radius));
                Vec3 top = u.m_82549_(upv.m_82490_(y)), bot = u.m_82546_(upv.m_82490_(y));
                if (pt != null) {
                    overlay(pt, top, bot, pb, SCLERA, 0.97f);
                    glowLine(vc, m, pt, top, radius * 0.05, DREAM, 0.7f, 0.7f, camPos);
                    glowLine(vc, m, pb, bot, radius * 0.05, DREAM, 0.7f, 0.7f, camPos);
                    inkLine(pt, top, radius * 0.03, INK, 0.9f, camPos);
                }
                pt = top; pb = bot;
            }
            for (int v = 0; v < 4; v++) { // corner veins
                double sx = v < 2 ? -0.95 : 0.95, sy = v % 2 == 0 ? 0.08 : -0.08;
                Vec3 v0 = c.m_82549_(right.m_82490_(sx * radius)).m_82549_(upv.m_82490_(sy * radius * open));
                Vec3 v1 = c.m_82549_(right.m_82490_(sx * radius * 0.45)).m_82549_(upv.m_82490_(sy * radius * 2.2 * open));
                inkLine(v0, v1, radius * 0.02, VEIN, 0.85f, camPos);
            }
            double iris = radius * 0.42;
            // The iris height is capped by the current lid opening, so a half-open eye shows a
            // flattened iris; at open 0.5 the cap is ≈ 0.26 × radius against an iris of 0.42 ×
            // radius.
            double irisH = Math.min(iris, radius * 0.55 * open * 0.95);
            int is = 12;
            for (int i = 0; i < is; i++) { // crimson iris
                double a0 = Math.PI * 2 * i / is, a1 = Math.PI * 2 * (i + 1) / is;
                Vec3 q0 = c.m_82549_(right.m_82490_(Math.cos(a0) * iris)).m_82549_(upv.m_82490_(Math.sin(a0) * irisH));
                Vec3 q1 = c.m_82549_(right.m_82490_(Math.cos(a1) * iris)).m_82549_(upv.m_82490_(Math.sin(a1) * irisH));
                // Twelve triangles fanned from c form the iris disc, with q1 repeated as the
                // fourth corner.
                overlay(c, q0, q1, q1, IRIS, 0.97f);
            }
            // The mark appears only once the eye is more than 60% open.
            if (open > 0.6) { // the mark: three white bars and a vertical stroke across the iris
                double g = iris * 0.5;
                for (int s = -1; s <= 1; s++) {
                    Vec3 l0 = c.m_82549_(right.m_82490_(-g)).m_82549_(upv.m_82490_(s * g * 0.55));
                    Vec3 l1 = c.m_82549_(right.m_82490_(g)).m_82549_(upv.m_82490_(s * g * 0.55));
                    inkLine(l0, l1, radius * 0.025, WHITE, 0.9f, camPos);
                }
                inkLine(c.m_82549_(upv.m_82490_(g * 0.9)), c.m_82546_(upv.m_82490_(g * 0.9)), radius * 0.025, WHITE, 0.9f, camPos);
            }
            // This soft glow across the iris is drawn at any opening above the skip threshold.
            glowLine(vc, m, c.m_82546_(right.m_82490_(iris)), c.m_82549_(right.m_82490_(iris)), iris * 0.9, DREAM, 0.12f, 0.12f, camPos);
        }
    }

    // === WHISPER: expanding dream-wave fans plus rising Z glyphs ===
    static void whisper(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // As read below: p[0] and p[1] are yaw and pitch, p[3] the range, p[4] the half-angle of
        // the fan in degrees and p[6] the seed.
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3[] fr = frame(p[0], p[1]); // forward, right, up
        Vec3 f = fr[0], r = fr[1], u = fr[2];
        double range = p[3], halfAng = Math.toRadians(p[4]); double seed = p[6];
        Vec3 camPos = cam.m_90583_();
        Random rnd = new Random((long) seed);
        // wave fans: five staggered arcs expanding out to range
        for (int k = 0; k < 5; k++) {
            // Wave k launches at age 2.2k and reaches the full range after 0.7 of life; for
            // example, with life 30, wave 4 runs from age 8.8 to age 29.8.
            double tk = (age - k * 2.2) / (life * 0.7);
            if (tk <= 0 || tk >= 1) continue;
            double rr = range * tk;
            // Alpha falls linearly from 0.75 at launch to 0 at the full range.
            float al = (float) ((1 - tk) * 0.75);
            for (int layer = -1; layer <= 1; layer++) { // three layers tilted vertically
                // The outer layers tilt by ±0.45 of the half-angle and are drawn at 0.6 of the
                // middle layer's alpha.
                double tilt = layer * halfAng * 0.45;
                int n = 16; Vec3 prev = null;
                for (int i = 0; i <= n; i++) {
                    double ph = -halfAng + 2.0 * halfAng * i / n;
                    Vec3 d = f.m_82490_(Math.cos(ph) * Math.cos(tilt))
                            .m_82549_(r.m_82490_(Math.sin(ph) * Math.cos(tilt)))
                            .m_82549_(u.m_82490_(Math.sin(tilt)));
                    Vec3 pt = start.m_82549_(d.m_82490_(rr));
                    // Ribbon half-width grows from 0.05 to 0.13 as the wave expands.
                    if (prev != null) glowLine(vc, m, prev, pt, 0.05 + 0.08 * tk, DREAM, al * (layer == 0 ? 1f : 0.6f), al * (layer == 0 ? 1f : 0.6f), camPos);
                    prev = pt;
                }
            }
        }
        // Z glyphs: camera-facing, rising and fading over their own lifetime
        Vec3 toward = vec(cam.m_252775_()).m_82490_(-1), camU = vec(cam.m_253028_());
        for (int zk = 0; zk < 7; zk++) {
            // All four draws for a glyph come before the skip test, so a glyph that is not visible
            // still consumes its draws and the others keep their values.
            double spawn = rnd.nextDouble() * life * 0.4;
            double ra = rnd.nextDouble(), rp = rnd.nextDouble(), rs = rnd.nextDouble();
            // Each glyph lives for 0.6 of the effect's life, starting somewhere within the first
            // 40%.
            double tz = (age - spawn) / (life * 0.6);
            if (tz <= 0 || tz >= 1) continue;
            // The glyph's distance reaches its full value at tz = 2/3 and then holds.
            double along = range * (0.2 + ra * 0.7) * Math.min(1.0, tz * 1.5);
            double ph = (rp * 2 - 1) * halfAng;
            Vec3 c = start.m_82549_(f.m_82490_(Math.cos(ph) * along)).m_82549_(r.m_82490_(Math.sin(ph) * along))
                    .m_82520_(0, tz * 1.4, 0);
            double s = 0.18 + rs * 0.14;
            // Alpha follows sin(π × tz), peaking at 0.9 halfway through the glyph's life.
            float al = (float) (Math.sin(Math.PI * tz) * 0.9);
            // Z: top bar, diagonal, bottom bar, plus a soft glow across
            Vec3 tl = c.m_82549_(toward.m_82490_(-s)).m_82549_(camU.m_82490_(s));
            Vec3 tr = c.m_82549_(toward.m_82490_(s)).m_82549_(camU.m_82490_(s));
            Vec3 bl = c.m_82549_(toward.m_82490_(-s)).m_82549_(camU.m_82490_(-s));
            Vec3 br = c.m_82549_(toward.m_82490_(s)).m_82549_(camU.m_82490_(-s));
            glowLine(vc, m, tl, tr, s * 0.14, WHITE, al, al, camPos);
            glowLine(vc, m, tr, bl, s * 0.14, WHITE, al, al, camPos);
            glowLine(vc, m, bl, br, s * 0.14, WHITE, al, al, camPos);
            glowLine(vc, m, tl, br, s * 0.40, DREAM, al * 0.25f, al * 0.25f, camPos);
        }
    }

    // === SHADOW: jagged ink spikes around a ragged ground pool; spreads outward on burst ===
    static void shadow(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        // p[2] above 0.5 selects the burst mode; teeth is at least 3.
        boolean burst = p[2] > 0.5;
        double R = p[3], H = p[4]; int teeth = Math.max(3, (int) p[5]);
        float t = age / life;
        double grow = smooth(age / 2.0);
        float fade = fadeOut(t, burst ? 0.4f : 0.6f);
        // Truncating age / 2 changes the seed every two age units, so the spikes re-randomise in
        // steps, while the pool below uses its own age-free seeds and stays steady.
        Random rnd = new Random((long) p[6] * 31 + (long) (age / 2));
        Vec3 camPos = cam.m_90583_();
        // spikes: triangles jutting outward; spreading further at burst
        for (int k = 0; k < teeth; k++) {
            // Each spike draws rnd up to five times (angle, radius, height, length, width); a
            // skipped spike skips its last draw, which shifts the spikes after it for that frame.
            double ang = Math.PI * 2 * k / teeth + rnd.nextDouble() * 0.6;
            // In burst mode the spike radius grows linearly to 3.2 times its base value at t = 1.
            double rr = R * (0.6 + rnd.nextDouble() * 0.5) * (burst ? (1 + 2.2 * t) : 1);
            Vec3 dirOut = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            Vec3 base = center.m_82549_(dirOut.m_82490_(rr)).m_82520_(0, rnd.nextDouble() * H * 0.55, 0);
            double th = H * (0.25 + rnd.nextDouble() * 0.45) * grow;
            // The outward lean is 0.6 normally and 1.4 in burst mode, before normalisation.
            Vec3 tipDir = new Vec3(0, 1, 0).m_82549_(dirOut.m_82490_(0.6 + (burst ? 0.8 : 0))).m_82541_();
            Vec3 tip = base.m_82549_(tipDir.m_82490_(th));
            // triangle with a view-aligned width so it always reads as a wedge
            Vec3 toCam = camPos.m_82546_(base);
            Vec3 w = tipDir.m_82537_(toCam);
            // A spike is skipped when w comes out near zero, since no width direction can be
            // derived.
            if (w.m_82556_() < 1e-8) continue;
            w = w.m_82541_().m_82490_(th * (0.18 + rnd.nextDouble() * 0.12));
            tri(base.m_82546_(w), base.m_82549_(w), tip, INK, fade * 0.92f);
            if (k % 2 == 0) { // white highlight near the root
                Vec3 mid = base.m_82549_(tipDir.m_82490_(th * 0.3));
                Vec3 w2 = w.m_82490_(0.4);
                tri(mid.m_82546_(w2), mid.m_82549_(w2), mid.m_82549_(tipDir.m_82490_(th * 0.35)), WHITE, fade * 0.95f);
            }
        }
        // ragged ink pool just above the ground
        int seg = 18;
        // The pool radius is a steady 1.1R, or in burst mode grows from R to 2.5R over life;
        // either way it is scaled by grow.
        double pr = R * (burst ? (1.0 + 1.5 * t) : 1.1) * grow;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg, a1 = Math.PI * 2 * (i + 1) / seg;
            // The vertex jitter comes from a fresh Random seeded with p[6] + i, lying in [0.85,
            // 1.15). Using (i + 1) % seg for the far vertex makes the last wedge reuse vertex 0's
            // jitter, so the outline closes without a gap.
            double j0 = 0.85 + 0.3 * new Random((long) p[6] + i).nextDouble();
            double j1 = 0.85 + 0.3 * new Random((long) p[6] + (i + 1) % seg).nextDouble();
            // The 0.03 lift keeps the pool just above the effect's y level.
            Vec3 q0 = center.m_82520_(Math.cos(a0) * pr * j0, 0.03, Math.sin(a0) * pr * j0);
            Vec3 q1 = center.m_82520_(Math.cos(a1) * pr * j1, 0.03, Math.sin(a1) * pr * j1);
            overlay(center.m_82520_(0, 0.03, 0), q0, q1, q1, INK, fade * 0.70f);
        }
    }

    // === SHADOW SLASH: serrated ink arc revealed over a few ticks, then fading ===
    static void shadowSlash(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // As read below: p[0] and p[1] are yaw and pitch, p[2] the roll in degrees, p[3] the
        // radius, p[4] the width, p[5] the half-spread in degrees (capped at 180), and p[6] both
        // the sweep sign and, by its absolute value, the seed.
        float[] p = fx.p();
        Vec3[] fr = frame(p[0], p[1]);
        Vec3 forward = fr[0];
        // rotate frame about forward by bank roll
        double roll = Math.toRadians(p[2]);
        Vec3 right = fr[1].m_82490_(Math.cos(roll)).m_82549_(fr[2].m_82490_(Math.sin(roll)));
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        double R = p[3], W = p[4];
        double spread = Math.toRadians(Math.min(180, p[5]));
        // A negative p[6] mirrors the sweep, while its absolute value keeps the same random
        // widths.
        float sign = p[6] < 0 ? -1f : 1f;
        Random rnd = new Random((long) Math.abs(p[6]));
        Vec3 camPos = cam.m_90583_();
        // reveal takes at most 2.5 ticks, or 30% of the lifetime if that is shorter
        float reveal = Math.min(2.5f, life * 0.30f);
        double head = Math.min(1.0f, age / reveal);
        // After the reveal, alpha falls linearly to 0 at age = life; reveal is at most 0.3 × life,
        // so the divisor is positive for any positive life.
        float fade = age <= reveal ? 1f : Math.max(0f, 1f - (age - reveal) / (life - reveal));
        // ribbon between outer and inner edges, width swelling towards mid-arc
        int n = 20; Vec3 pO = null, pI = null;
        // t2 divides by n rather than segs, so a partial reveal shows the leading part of the full
        // arc instead of squeezing the whole arc; at head 0.5, 10 of the 20 segments appear.
        int segs = Math.max(1, (int) Math.round(n * head));
        for (int i = 0; i <= segs; i++) {
            double t2 = (double) i / n;
            double ang = sign * (-spread + 2.0 * spread * t2);
            Vec3 dirv = forward.m_82490_(Math.cos(ang)).m_82549_(right.m_82490_(Math.sin(ang)));
            // The width is zero at both arc ends through sin(π × t2), with a random factor in
            // [0.7, 1.0); the far end reaches zero only once the reveal is complete.
            double w = W * Math.sin(Math.PI * t2) * (0.7 + 0.3 * rnd.nextDouble());
            Vec3 o = center.m_82549_(dirv.m_82490_(R + w * 0.5));
            Vec3 in = center.m_82549_(dirv.m_82490_(R - w * 0.5));
            if (pO != null) {
                overlay(pI, pO, o, in, INK, fade * 0.93f);
                if (i % 2 == 0) { // outer ink spike plus a white inner tooth
                    Vec3 mid = pO.m_82549_(o).m_82490_(0.5);
                    Vec3 tip = mid.m_82549_(dirv.m_82490_(W * (0.40 + rnd.nextDouble() * 0.5)));
                    tri(pO, o, tip, INK, fade * 0.93f);
                    // midIn averages the inner and outer edge midpoints, placing the white tooth
                    // at the centre of the band.
                    Vec3 midIn = pI.m_82549_(in).m_82490_(0.5).m_82549_(pO.m_82549_(o).m_82490_(0.5)).m_82490_(0.5);
                    Vec3 w2 = o.m_82546_(pO).m_82490_(0.30);
                    tri(midIn.m_82546_(w2), midIn.m_82549_(w2), midIn.m_82549_(dirv.m_82490_(W * 0.35)), WHITE, fade * 0.95f);
                }
                // faint violet glow along the outer edge
                glowLine(vc, m, pO, o, W * 0.08, new float[]{0.55f, 0.50f, 0.75f}, fade * 0.25f, fade * 0.25f, camPos);
            }
            pO = o; pI = in;
        }
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private DemonFx() {}
}
