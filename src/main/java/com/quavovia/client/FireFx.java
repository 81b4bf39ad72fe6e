/*
 * Builds fire spell effects as coloured quads for each call, from a packet's position and its p
 * array, the effect's age and life in ticks, and the camera. The five effect entry points share
 * the same signature and draw into the given VertexConsumer with the matrix m. They are built from
 * three primitives: wobbling tongue ribbons, ember diamonds and fireball discs, which face the
 * viewer through the camera position or its left and up vectors. tiger also appends flat facial
 * detail to FxRenderer's shared OVERLAY_QUADS list. Each call creates a new Random from p[6], so a
 * packet's layout repeats every frame and only age animates it.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Fire spell presentations built from coloured quads. Flat detail shapes (stripes,
 * eyes, mouth, teeth, outlines) are queued into {@link FxRenderer#OVERLAY_QUADS}.
 */
final class FireFx {

    // Palette of the spell itself.
    static final float[] HOT = {1f, 0.97f, 0.78f};
    /**
     * Palette entries are RGB triples in 0..1. HOT, YELLOW, ORANGE and RED are the stops fireCol
     * blends between. CRIMSON, MAW and FANG colour the tiger's stripes, mouth, pupils and teeth.
     */
    static final float[] YELLOW = {1f, 0.80f, 0.22f};
    static final float[] ORANGE = {1f, 0.42f, 0.06f};
    static final float[] RED = {0.85f, 0.10f, 0.02f};
    static final float[] CRIMSON = {0.32f, 0.02f, 0.00f};
    static final float[] MAW = {0.10f, 0.0f, 0.0f};
    static final float[] FANG = {1f, 0.98f, 0.9f};
    static final float[] EYE = {1f, 0.96f, 0.62f}; // glowing iris
    static final float[] TONGUE = {0.75f, 0.08f, 0.06f}; // inner mouth / tongue

    /**
     * Copies a JOML camera vector into a Vec3 so it can be combined with world-space points.
     */
    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /**
     * Takes four corners in order, each with its own colour and alpha. Callers pass the same point
     * as the last two corners to draw a triangle, as the fireball wedges, ears and face fan do.
     */
    private static void addQuad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] ca,
            float aa, float[] cb, float ab, float[] cc, float ac, float[] cd, float ad) {
        FxRenderer.quad(vc, m, a, b, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    /** Queue a flat single-colour overlay quad p0..p3. */
    private static void overlay(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, float[] c, float a) {
        // The quad is not emitted into a VertexConsumer here. It is appended to FxRenderer's
        // shared OVERLAY_QUADS list with one colour and alpha for all four corners.
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(p0, p1, p2, p3, c, a));
    }

    /** Fiery palette indexed by position along the tongue (0 base, white-hot -> 1 tip, red). */
    private static float[] fireCol(double t) {
        // Three linear segments over t: 0 to 0.30 blends HOT to YELLOW, 0.30 to 0.65 blends YELLOW
        // to ORANGE, and beyond that ORANGE to RED. For example, t = 0.15 gives an even HOT/YELLOW
        // mix, and t = 0.80 gives ORANGE blended 0.43 of the way to RED.
        if (t < 0.30)
            return FxRenderer.mix(HOT, YELLOW, (float) (t / 0.30));
        if (t < 0.65)
            return FxRenderer.mix(YELLOW, ORANGE, (float) ((t - 0.30) / 0.35));
        return FxRenderer.mix(ORANGE, RED, (float) Math.min(1, (t - 0.65) / 0.35));
    }

    // --- primitive shapes ---------------------------------------------------

    /** A flame tongue: a wobbling, tapered ribbon facing the camera. */
    static void tongue(VertexConsumer vc, Matrix4f m, Vec3 base, Vec3 dir, double len, double width,
            double phase, float age, float alpha, Vec3 camPos) {
        if (alpha <= 0.01f || len < 0.02)
            return;
        // The ribbon's side axis is built from dir and the direction from base to the camera. When
        // dir points straight at the viewer this axis is degenerate, and the tongue is skipped
        // rather than normalised.
        Vec3 side = dir.m_82537_(camPos.m_82546_(base));
        if (side.m_82556_() < 1e-10)
            return;
        side = side.m_82541_();
        // Six sample rows from base (t = 0) to tip (t = 1) give five segments, each drawn as two
        // quads, one on either side of the centre line.
        final int n = 5;
        Vec3 pc = null, pl = null, pr = null;
        float[] pcol = null;
        float pa = 0;
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // The sideways wobble scales with t, so the base stays fixed and the tip swings
            // furthest; age moves the wave along the flame.
            double wob = Math.sin(phase + t * 4.2 - age * 0.95) * width * 0.75 * t;
            Vec3 c = base.m_82549_(dir.m_82490_(len * t)).m_82549_(side.m_82490_(wob));
            // The half-width bulges near the base and closes at the tip. t = 0 gives 0.65·width, t
            // ≈ 0.36 peaks near 0.77·width, and t = 1 gives 0, so the last segment ends in a
            // point.
            double w = width * (1.0 - t) * (0.65 + 0.55 * Math.sin(Math.PI * Math.min(1.0, t * 1.4)));
            Vec3 l = c.m_82549_(side.m_82490_(w));
            Vec3 r = c.m_82546_(side.m_82490_(w));
            float[] col = fireCol(t);
            // Alpha falls linearly from alpha at the base to 15% of it at the tip.
            float a = alpha * (float) (1.0 - t * 0.85);
            // The first row only seeds the previous-row state; quads start once two rows exist.
            if (pc != null) {
                // Edge colours are taken 0.30 further along the palette than the centre and drawn
                // at 45% alpha, so each segment's rim looks cooler and fainter than its core.
                float[] edge0 = fireCol(Math.min(1.0, (i - 1.0) / n + 0.30));
                float[] edge1 = fireCol(Math.min(1.0, t + 0.30));
                addQuad(vc, m, pc, pl, l, c, pcol, pa, edge0, pa * 0.45f, edge1, a * 0.45f, col, a);
                addQuad(vc, m, pc, pr, r, c, pcol, pa, edge0, pa * 0.45f, edge1, a * 0.45f, col, a);
            }
            pc = c;
            pl = l;
            pr = r;
            pcol = col;
            pa = a;
        }
    }

    /** Small glowing ember spark. */
    static void ember(VertexConsumer vc, Matrix4f m, Vec3 c, double r, Vec3 left, Vec3 up, float a) {
        if (a <= 0.01f)
            return;
        // Draws a diamond in the camera plane with corners at ±left and ±up scaled by r. The left
        // and right corners are HOT at full alpha; the top and bottom corners are YELLOW at 60%
        // alpha.
        Vec3 l = left.m_82490_(r);
        Vec3 u = up.m_82490_(r);
        addQuad(vc, m, c.m_82546_(l), c.m_82549_(u), c.m_82549_(l), c.m_82546_(u), HOT, a, YELLOW, a * 0.6f, HOT,
                a, YELLOW, a * 0.6f);
    }

    /** Glowing disc: hot centre fading to transparent orange at the rim, spanned by left/up. */
    static void fireball(VertexConsumer vc, Matrix4f m, Vec3 c, double r, Vec3 left, Vec3 up, float a) {
        if (a <= 0.01f)
            return;
        // Ten 36° wedges, each a triangle from the centre (HOT, alpha a) to two rim points
        // (ORANGE, alpha 0), so the disc fades out toward its edge.
        final int n = 10;
        // Starts at angle 0. The last wedge, i = n at angle 2π, lands back on this point and
        // closes the disc.
        Vec3 prev = c.m_82549_(left.m_82490_(r));
        for (int i = 1; i <= n; i++) {
            double th = 2 * Math.PI * i / n;
            Vec3 cur = c.m_82549_(left.m_82490_(Math.cos(th) * r)).m_82549_(up.m_82490_(Math.sin(th) * r));
            addQuad(vc, m, c, prev, cur, cur, HOT, a, ORANGE, 0.0f, ORANGE, 0.0f, ORANGE, 0.0f);
            prev = cur;
        }
    }

    /** Build an orthonormal basis (forward, right, up) from yaw/pitch (degrees). */
    private static Vec3[] frame(double yawDeg, double pitchDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        // Forward from yaw and pitch in degrees. Yaw 0, pitch 0 gives (0, 0, 1), and yaw 90 gives
        // (-1, 0, 0). Positive pitch tilts forward downward.
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 r = f.m_82537_(new Vec3(0, 1, 0));
        // Near pitch ±90 forward is almost vertical and r comes out degenerate. The fallback takes
        // a horizontal vector from yaw alone; yaw 0 gives (-1, 0, 0).
        if (r.m_82556_() < 1e-6)
            r = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        r = r.m_82541_();
        Vec3 u = r.m_82537_(f).m_82541_();
        // Returned in the order {forward, right, up}; callers index it as fr[0], fr[1] and fr[2].
        return new Vec3[] { f, r, u };
    }

    // --- effects --------------------------------------------------------------

    /**
     * Flame arc swept across the swing: layered bands from a red inner edge to a
     * white-hot outer edge, with flame tongues and embers along it. The arc is
     * revealed segment by segment, then fades out.
     */
    static void flameArc(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Packet layout: p[0] yaw, p[1] pitch and p[2] roll (all in degrees) orient the arc plane.
        // p[3] is the radius, p[4] the band width and p[5] the half sweep in degrees. The sign of
        // p[6] sets the sweep direction and its magnitude, with the fraction dropped, is the seed.
        final float[] p = fx.p();
        final double roll = Math.toRadians(p[2]);
        final double radius = p[3];
        final double width = p[4];
        // Capped at 180° so a full ring spans -π..π. For example, p[5] = 90 sweeps from -90° to
        // +90°.
        final double half = Math.toRadians(Math.min(180, p[5]));
        final float dir = p[6] < 0 ? -1f : 1f;
        final long seed = (long) Math.abs(p[6]);

        final Vec3[] fr = frame(p[0], p[1]);
        final Vec3 f = fr[0];
        // The arc plane is spanned by forward and a side vector rolled within the frame's right/up
        // plane: roll 0 uses right, roll 90 uses up.
        final Vec3 side = fr[1].m_82490_(Math.cos(roll)).m_82549_(fr[2].m_82490_(Math.sin(roll)));
        final Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        final Vec3 camPos = cam.m_90583_();
        final Vec3 left = vec(cam.m_252775_());
        final Vec3 up = vec(cam.m_253028_());
        final Vec3 worldUp = new Vec3(0, 1, 0);

        // The reveal lasts 30% of life, capped at 3 ticks: life 20 gives 3, life 5 gives 1.5. head
        // runs 0..1 over that time.
        final float reveal = Math.min(3.0f, life * 0.30f);
        final float head = Math.min(1f, age / reveal);
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        // fade holds at 1 during the reveal, then falls linearly to 0 at age == life. The 1.4
        // power makes it drop faster early and approach zero gently.
        fade = (float) Math.pow(fade, 1.4);
        final double rr = radius * (1.0 + 0.08 * age / life); // arc grows outward slightly over its life

        float[] tint = FxRenderer.rgb(fx.color());
        final float[] body = FxRenderer.mix(ORANGE, tint, 0.35f);

        // A half angle above 3.1 rad, about 178°, counts as a full ring. It gets more segments and
        // a ripple profile instead of tapered ends.
        final boolean full = half > 3.1; // (near) full circle

        final int n = full ? 40 : 28;
        // segs grows with head while t still divides by the full n, so the arc extends from its
        // start edge. For example, n = 28 and head = 0.5 give segs = 14, half the sweep. At least
        // one segment is drawn.
        final int segs = Math.max(1, Math.round(n * head));
        // With the same seed, each index i gets the same random values every frame, so tongues
        // keep their shape while the arc grows.
        Random rnd = new Random(seed * 6151L);
        Vec3 pIn = null, pMid = null, pCore = null, pOut = null, pHalo = null;
        float aPrev = 0;
        for (int i = 0; i <= segs; i++) {
            double t = (double) i / n;
            // The angle runs from -half to +half as t goes 0..1, and is mirrored when dir is -1,
            // so the reveal then starts at the other end.
            double th = dir * (-half + 2 * half * t);
            // Width profile: a gentle ripple for full circles, tapering to both ends otherwise.
            double prof = full ? 0.85 + 0.15 * Math.sin(6.0 * Math.PI * t) : Math.pow(Math.sin(Math.PI * t), 0.5);
            // Open arcs use sqrt(sin(πt)), which is 0 at both ends and 1 mid-sweep; t = 0.25 gives
            // about 0.84. Full rings stay between 0.85 and 1 with three ripples.
            double w = width * prof;
            Vec3 radial = f.m_82490_(Math.cos(th)).m_82549_(side.m_82490_(Math.sin(th)));
            Vec3 tangent = f.m_82490_(-Math.sin(th)).m_82549_(side.m_82490_(Math.cos(th))).m_82490_(dir);
            // Five radii, from rr − w to rr + 0.3·w, bound the four colour bands.
            Vec3 in = c.m_82549_(radial.m_82490_(rr - w));
            Vec3 mid = c.m_82549_(radial.m_82490_(rr - w * 0.50));
            Vec3 core = c.m_82549_(radial.m_82490_(rr - w * 0.12));
            Vec3 out = c.m_82549_(radial.m_82490_(rr));
            Vec3 halo = c.m_82549_(radial.m_82490_(rr + w * 0.30));
            // Alpha rises from half at the arc start to full at the newest segment. segs is at
            // least 1, so this never divides by zero.
            float alpha = fade * (0.50f + 0.50f * i / segs);

            // The innermost and outer halo edges use alpha 0, so the band blurs out on both sides.
            if (pIn != null) {
                // Bands from inside out: red -> body, body -> hot core, core -> yellow edge, outer glow.
                addQuad(vc, m, pIn, pMid, mid, in, RED, 0f, body, aPrev * 0.8f, body, alpha * 0.8f, RED, 0f);
                addQuad(vc, m, pMid, pCore, core, mid, body, aPrev * 0.8f, HOT, aPrev, HOT, alpha, body, alpha * 0.8f);
                addQuad(vc, m, pCore, pOut, out, core, HOT, aPrev, YELLOW, aPrev * 0.9f, YELLOW, alpha * 0.9f, HOT, alpha);
                addQuad(vc, m, pOut, pHalo, halo, out, ORANGE, aPrev * 0.55f, RED, 0f, RED, 0f, ORANGE, alpha * 0.55f);
            }
            // All three values are drawn on every iteration, even when unused, so the random
            // sequence stays tied to i.
            double r1 = rnd.nextDouble(), r2 = rnd.nextDouble(), r3 = rnd.nextDouble();
            // Tongues skip i = 0 and the thin ends where the profile is 0.15 or less.
            if (i > 0 && prof > 0.15) {
                // The flame leans outward, upward and backward along the sweep, so flames trail
                // behind the advancing arc.
                Vec3 td = radial.m_82490_(0.55).m_82549_(worldUp.m_82490_(0.45)).m_82546_(tangent.m_82490_(0.60)).m_82541_();
                double flick = 0.75 + 0.25 * Math.sin(age * 1.7 + i * 2.3); // each flame licks independently
                // The base sits just inside the outer edge. Length is w·(0.9..2.1), scaled by a
                // 0.5..1.0 flicker and growing up to 40% over the life.
                tongue(vc, m, out.m_82546_(radial.m_82490_(w * 0.1)), td,
                        w * (0.9 + 1.2 * r1) * flick * (1.0 + 0.40 * age / life), w * (0.22 + 0.12 * r2),
                        r3 * 6.28, age, alpha * 0.9f, camPos);
                if (i % 3 == 0) {
                    // Every third segment sheds an ember that drifts outward 0.03 and rises
                    // 0.03..0.09 per tick, dimming as age nears life.
                    Vec3 e = out.m_82549_(radial.m_82490_(w * (0.4 + r2) + age * 0.03))
                            .m_82520_(0, age * 0.06 * (0.5 + r1), 0);
                    ember(vc, m, e, w * 0.07, left, up, alpha * (1 - age / life));
                }
            }
            pIn = in;
            pMid = mid;
            pCore = core;
            pOut = out;
            pHalo = halo;
            aPrev = alpha;
        }
    }

    /**
     * Tongues burst outward from the centre along random upward-biased directions,
     * growing fast then fading, with a shrinking fireball at the start.
     */
    static void blaze(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Reads p[3] as the burst radius, p[4] as the tongue count (at least 6) and p[6] as the
        // seed.
        final float[] p = fx.p();
        final Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        final Vec3 camPos = cam.m_90583_();
        final Vec3 left = vec(cam.m_252775_());
        final Vec3 up = vec(cam.m_253028_());
        final double radius = p[3];
        final int count = Math.max(6, (int) p[4]);
        final Random rnd = new Random((long) p[6] * 31L);
        final float t = age / life;
        // A cubic ease-out on t·1.8, so the burst reaches full size at about 56% of life; t = 0.25
        // already gives about 0.83.
        final double ease = 1 - Math.pow(1 - Math.min(1.0, t * 1.8), 3); // 0 -> 1 burst
        final float fade = t < 0.4f ? 1f : 1f - (t - 0.4f) / 0.6f;

        for (int k = 0; k < count; k++) {
            // The raw value lies in -0.45..1.15 and is clamped to -0.35..1. About 72% of tongues
            // then point above horizontal, and about 9% point straight up.
            double u = Math.max(-0.35, Math.min(1.0, rnd.nextDouble() * 1.6 - 0.45));
            double th = rnd.nextDouble() * Math.PI * 2;
            double sq = Math.sqrt(1 - u * u);
            Vec3 dir = new Vec3(sq * Math.cos(th), u, sq * Math.sin(th)); // mostly upper sphere
            double len = radius * (0.55 + 0.50 * rnd.nextDouble()) * ease;
            double ph = rnd.nextDouble() * 6.28;
            // The base starts a fifth of the length out, and the whole burst rises by a quarter
            // radius over its life.
            Vec3 base = c.m_82549_(dir.m_82490_(len * 0.20)).m_82520_(0, radius * 0.25 * t, 0);
            Vec3 td = dir.m_82520_(0, 0.35 * t, 0).m_82541_(); // flames bend upward over time
            tongue(vc, m, base, td, len, radius * 0.17, ph, age, fade, camPos);
            // The extra random draw for the ember belongs to the fixed sequence, so changing this
            // branch reshuffles every later tongue.
            if (k % 2 == 0) {
                Vec3 e = c.m_82549_(dir.m_82490_(radius * (0.6 + 0.8 * rnd.nextDouble()) * ease))
                        .m_82520_(0, radius * 0.4 * t, 0);
                ember(vc, m, e, radius * 0.035, left, up, fade);
            }
        }
        // fireball at the centre during the first half, growing while it fades
        if (t < 0.5f)
            fireball(vc, m, c, radius * (0.45 + 0.6 * t), left, up, (1 - t / 0.5f) * 0.95f);
    }

    // --- fire tiger -----------------------------------------------------------

    /** Face plane: o origin, x right, y up; template coordinates are scaled by h. */
    private record Face(Vec3 o, Vec3 x, Vec3 y, double h) {
        /**
         * Maps template coordinates to world space as o + x·px·h + y·py·h, so template units are
         * multiples of h.
         */
        Vec3 at(double px, double py) {
            return o.m_82549_(x.m_82490_(px * h)).m_82549_(y.m_82490_(py * h));
        }
    }

    /** Outline of one half of the face, top centre to chin; mirrored for the other side. */
    private static final double[][] FACE = {
            {0.00, 1.00}, {0.35, 0.98}, {0.62, 0.90}, {0.85, 0.70}, {1.00, 0.45}, {1.12, 0.15},
            {1.32, -0.08}, {1.06, -0.20}, {1.24, -0.42}, {0.92, -0.50}, {0.78, -0.80},
            {0.42, -1.00}, {0.00, -1.06}};
    /** Eye outline (one side), mirrored for the other. */
    private static final double[][] EYE_R = {{0.15, 0.22}, {0.42, 0.37}, {0.70, 0.44}, {0.44, 0.15}};
    /**
     * Stripes: {wide x, wide y, tip x, tip y, half-width}. Entries with x 0 sit on the
     * centre line and are drawn once; the others are mirrored to both sides.
     */
    private static final double[][] STRIPES = {
            {0.00, 0.94, 0.00, 0.62, 0.09}, // forehead centre
            {0.20, 0.94, 0.12, 0.64, 0.06},
            {0.46, 0.86, 0.30, 0.60, 0.06},
            {1.05, 0.32, 0.70, 0.16, 0.08}, // cheek
            {1.12, 0.02, 0.76, -0.05, 0.08}, // cheek
            {1.02, -0.30, 0.72, -0.26, 0.07}}; // cheek

    /**
     * A burning tiger head that flies along d, leaving a trail of flames, then holds
     * and fades. Facial detail is drawn through overlay quads.
     */
    static void tiger(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // p[0..2] is the flight vector d, p[3] the head size and p[6] the seed; the head starts at
        // the packet position.
        final float[] p = fx.p();
        final Vec3 from = new Vec3(fx.x(), fx.y(), fx.z());
        final Vec3 d = new Vec3(p[0], p[1], p[2]);
        final double size = p[3];
        final Random rnd = new Random((long) p[6] * 53L);
        final Vec3 camPos = cam.m_90583_();
        final Vec3 left = vec(cam.m_252775_());
        final Vec3 up = vec(cam.m_253028_());

        // The head flies for 42% of life with a cubic ease-out and then holds at from + d. body
        // stays 1 during flight and falls linearly to 0 at age == life.
        final float reveal = life * 0.42f;
        final double k = Math.min(1f, age / reveal);
        final double ease = 1 - Math.pow(1 - k, 3); // fast start, eases onto the target
        final float dissolve = life - reveal;
        final float body = age <= reveal ? 1f : Math.max(0, 1f - (age - reveal) / dissolve);
        final Vec3 pos = from.m_82549_(d.m_82490_(ease));
        final double len = d.m_82553_();
        // The unit flight direction falls back to +z when d is nearly zero, so the division is
        // skipped.
        final Vec3 travel = len < 1e-4 ? new Vec3(0, 0, 1) : d.m_82490_(1.0 / len);
        // The head grows from 70% to 100% of size during flight, then pulses by ±12% once it
        // holds.
        final double h = size * (0.70 + 0.30 * ease
                + (age > reveal ? 0.12 * Math.sin((age - reveal) * 0.9) : 0));

        // Trail: tongues along the flight path, larger towards the head.
        final int trail = 12;
        // Twelve tongues sit at the midpoints of equal slices of the distance covered so far,
        // growing from 25% to 100% of size toward the head. Each leans back and up with random
        // sideways jitter.
        for (int i = 0; i < trail; i++) {
            double t = (i + 0.5) / trail;
            Vec3 at = from.m_82549_(d.m_82490_(ease * t));
            double sz = size * (0.25 + 0.75 * t);
            Vec3 td = travel.m_82490_(-0.70).m_82520_(0, 0.7, 0)
                    .m_82520_((rnd.nextDouble() - 0.5) * 0.6, 0, (rnd.nextDouble() - 0.5) * 0.6).m_82541_();
            tongue(vc, m, at, td, sz * (1.0 + 0.6 * rnd.nextDouble()), sz * 0.35,
                    rnd.nextDouble() * 6.28, age, body * 0.85f, camPos);
        }
        // Flames streaming back from the head.
        for (int i = 0; i < 10; i++) {
            // Ten larger tongues stream from the head against the travel direction, spread
            // randomly, with the upward jitter running -0.24..0.96.
            Vec3 td = travel.m_82490_(-1.0)
                    .m_82520_((rnd.nextDouble() - 0.5) * 1.4, (rnd.nextDouble() - 0.2) * 1.2,
                            (rnd.nextDouble() - 0.5) * 1.4).m_82541_();
            tongue(vc, m, pos, td, h * (1.6 + 1.2 * rnd.nextDouble()), h * 0.35, rnd.nextDouble() * 6.28,
                    age, body * 0.80f, camPos);
        }
        // x is the negated camera left vector and y the camera up vector, so the face is always
        // drawn facing the viewer.
        final Face F = new Face(pos, left.m_82490_(-1), up, h);
        final float a = body;

        // Fire tongues licking outward from the outline.
        final int n = FACE.length;
        // The shared centre, at template (0, -0.10), for the face fan and for the outline tongues'
        // directions.
        final Vec3 ctr = F.at(0, -0.10);
        for (int s = -1; s <= 1; s += 2) {
            // Stops before the last two outline points. Point 0 lies on the centre line, so its
            // tongue is drawn on both passes with a different phase each time.
            for (int i = 0; i < n - 2; i++) { // not from the chin
                double fx0 = FACE[i][0] * s, fy0 = FACE[i][1];
                // Offsets are taken relative to ctr; the guard skips a point that coincides with
                // it.
                double ox = fx0, oy = fy0 + 0.10;
                double ol = Math.sqrt(ox * ox + oy * oy);
                if (ol < 1e-3)
                    continue;
                Vec3 outward = F.x.m_82490_(ox / ol).m_82549_(F.y.m_82490_(oy / ol + 0.35)).m_82541_();
                double flick = 0.8 + 0.2 * Math.sin(age * 1.9 + i * 1.7 + s);
                // Upper outline points (y > 0.3) get 0.9·h tongues and the rest 0.6·h, both scaled
                // by a 0.6..1.0 flicker.
                double ml = (fy0 > 0.3 ? 0.9 : 0.6) * flick; // longer on the upper half
                tongue(vc, m, F.at(fx0 * 0.95, fy0 * 0.95), outward, h * ml, h * 0.22,
                        i * 1.3 + s, age, a * 0.90f, camPos);
            }
        }
        // Ears.
        for (int s = -1; s <= 1; s += 2) {
            // Each ear is a triangle from (0.45, 0.90) and (0.98, 0.62) up to (0.95, 1.40),
            // mirrored by s.
            addQuad(vc, m, F.at(s * 0.45, 0.90), F.at(s * 0.98, 0.62), F.at(s * 0.95, 1.40), F.at(s * 0.95, 1.40),
                    ORANGE, a * 0.9f, ORANGE, a * 0.9f, YELLOW, a, YELLOW, a);
            // dark inner ear
            overlay(F.at(s * 0.58, 0.86), F.at(s * 0.88, 0.70), F.at(s * 0.88, 1.20), F.at(s * 0.88, 1.20), CRIMSON, a * 0.6f);
        }
        // The face: a fan around the centre, plus a fading rim along the outline.
        for (int s = -1; s <= 1; s += 2) {
            // Twelve wedges per side fan from ctr to consecutive outline points, filling the face
            // from a HOT centre to ORANGE.
            for (int i = 0; i < n - 1; i++) {
                Vec3 p0 = F.at(FACE[i][0] * s, FACE[i][1]);
                Vec3 p1 = F.at(FACE[i + 1][0] * s, FACE[i + 1][1]);
                addQuad(vc, m, ctr, p0, p1, p1, HOT, a * 0.9f, ORANGE, a * 0.85f, ORANGE, a * 0.85f, ORANGE, a * 0.85f);
                double lean = 1.12;
                // Rim points are the outline pushed out to 112% of their distance from ctr; for
                // example, (1.00, 0.45) becomes (1.12, 0.516). The strip between fades from ORANGE
                // to transparent RED.
                Vec3 h0 = ctr.m_82549_(p0.m_82546_(ctr).m_82490_(lean));
                Vec3 h1 = ctr.m_82549_(p1.m_82546_(ctr).m_82490_(lean));
                addQuad(vc, m, p0, h0, h1, p1, ORANGE, a * 0.60f, RED, 0f, RED, 0f, ORANGE, a * 0.60f);
            }
        }
        // Glowing cheeks.
        for (int s = -1; s <= 1; s += 2)
            fireball(vc, m, F.at(s * 0.26, -0.33), h * 0.30, F.x, F.y, a * 0.70f);
        // Stripes: wide end on the outer face, narrowing to a tip.
        for (double[] st : STRIPES) {
            for (int s = -1; s <= 1; s += 2) {
                // Centre-line stripes are drawn only on the s = -1 pass, with x forced to 0.
                if (st[0] == 0 && s > 0)
                    continue;
                double w = st[4];
                double sx = st[0] == 0 ? 0 : s;
                // cheek stripes are widened vertically, the others horizontally
                boolean cheek = st[0] > 0.9;
                // Cheek stripes (x above 0.9) spread their wide end ±w vertically and the others
                // ±w horizontally. For example, the forehead stripe spans (-0.09, 0.94)..(0.09,
                // 0.94) and narrows to (0, 0.62).
                Vec3 wide0 = cheek ? F.at(st[0] * sx, st[1] + w) : F.at(st[0] * sx - w, st[1]);
                Vec3 wide1 = cheek ? F.at(st[0] * sx, st[1] - w) : F.at(st[0] * sx + w, st[1]);
                Vec3 tip = F.at(st[2] * (st[0] == 0 ? 0 : s), st[3]);
                overlay(wide0, wide1, tip, tip, CRIMSON, a * 0.8f);
            }
        }
        // Eyes: dark rim, glowing iris, pupil, brow line and whiskers.
        for (int s = -1; s <= 1; s += 2) {
            Vec3[] e = new Vec3[4];
            Vec3[] es = new Vec3[4];
            // Eye centre. The rim quad is the eye outline scaled 1.45× about this point, forming a
            // border around the iris.
            Vec3 ec = F.at(0.43 * s, 0.29);
            for (int i = 0; i < 4; i++) {
                e[i] = F.at(EYE_R[i][0] * s, EYE_R[i][1]);
                es[i] = ec.m_82549_(e[i].m_82546_(ec).m_82490_(1.45)); // enlarged rim
            }
            overlay(es[0], es[1], es[2], es[3], CRIMSON, a * 0.85f);
            overlay(e[0], e[1], e[2], e[3], EYE, a);
            overlay(F.at(0.40 * s, 0.34), F.at(0.445 * s, 0.27), F.at(0.43 * s, 0.17), F.at(0.385 * s, 0.24), MAW, a);
            // The brow is a slanted strip running from near the centre line up to (0.80, 0.66).
            overlay(F.at(0.08 * s, 0.40), F.at(0.10 * s, 0.48), F.at(0.80 * s, 0.66), F.at(0.78 * s, 0.56), CRIMSON,
                    a * 0.9f);
            // whiskers: thin camera-facing strips fading toward their tips
            Vec3 w0 = F.at(0.45 * s, -0.30);
            // Three whiskers run from (0.45, -0.30) out past the face edge to x 1.30..1.42.
            Vec3[] ws = {F.at(1.40 * s, -0.16), F.at(1.42 * s, -0.36), F.at(1.30 * s, -0.55)};
            for (Vec3 w1 : ws) {
                // The strip's half-width direction comes from the whisker and the direction to the
                // camera, scaled to 0.02·h. A whisker seen end-on is skipped.
                Vec3 sd = w1.m_82546_(w0).m_82537_(camPos.m_82546_(w0));
                if (sd.m_82556_() < 1e-10)
                    continue;
                sd = sd.m_82541_().m_82490_(h * 0.02);
                addQuad(vc, m, w0.m_82546_(sd), w0.m_82549_(sd), w1.m_82549_(sd), w1.m_82546_(sd), HOT, a, YELLOW, a,
                        YELLOW, 0f, HOT, 0f);
            }
        }
        // Nose.
        overlay(F.at(-0.15, -0.10), F.at(0.15, -0.10), F.at(0.0, -0.27), F.at(0.0, -0.27), CRIMSON, a);

        // Jaw opens over the first ticks and stays open.
        double open = 0.55 + 0.45 * Math.sin(Math.min(1.0, age / 6.0) * Math.PI / 2);
        // open goes from 0.55 at age 0 to 1 at age 6 ticks. bottom follows it from -0.695 to
        // -0.92, while the upper lip stays at my = -0.40.
        double my = -0.40, bottom = -0.42 - 0.50 * open;
        // Inner mouth and tongue.
        Vec3 mc = F.at(0, (my + bottom) / 2);
        // An eight-point mouth outline with the lower points tied to bottom. The loop fans
        // triangles from mc to each consecutive pair, wrapping back to the first point.
        double[][] mouth = {{-0.44, -0.42}, {-0.16, -0.36}, {0, -0.40}, {0.16, -0.36},
                {0.44, -0.42}, {0.30, bottom + 0.06}, {0, bottom}, {-0.30, bottom + 0.06}};
        for (int i = 0; i < mouth.length; i++) {
            double[] u0 = mouth[i], u1 = mouth[(i + 1) % mouth.length];
            overlay(mc, F.at(u0[0], u0[1]), F.at(u1[0], u1[1]), F.at(u1[0], u1[1]), MAW, a * 0.95f);
        }
        overlay(F.at(-0.20, bottom + 0.05), F.at(0.0, bottom + 0.20), F.at(0.20, bottom + 0.05),
                F.at(0.0, bottom + 0.01), TONGUE, a);

        // Upper fangs hang 0.36·open below the lip and lower fangs rise 0.25·open above bottom, so
        // both lengthen as the jaw opens.
        for (int s = -1; s <= 1; s += 2) {
            // upper and lower fangs
            overlay(F.at(0.34 * s, -0.40), F.at(0.20 * s, -0.38), F.at(0.27 * s, -0.40 - 0.36 * open),
                    F.at(0.27 * s, -0.40 - 0.36 * open), FANG, a);
            overlay(F.at(0.25 * s, bottom + 0.05), F.at(0.14 * s, bottom + 0.03),
                    F.at(0.20 * s, bottom + 0.05 + 0.25 * open), F.at(0.20 * s, bottom + 0.05 + 0.25 * open), FANG, a);
            // small front teeth
            for (int i = 0; i < 2; i++) {
                // Front teeth sit at x = ±0.04 and ±0.11, each 0.06 wide and reaching 0.08 below
                // the lip.
                double x = (0.04 + 0.07 * i) * s;
                overlay(F.at(x - 0.03, -0.39), F.at(x + 0.03, -0.39), F.at(x, -0.47), F.at(x, -0.47), FANG, a);
            }
        }
    }

    /**
     * A fire stream along d: a glowing beam that extends over the reveal time,
     * tongues spiralling around it and a fireball at the head.
     */
    static void inferno(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // p[0..2] is the stream vector d from the packet position, p[3] the radius and p[4] the
        // tongue count (at least 8). p[6] is both the seed and a spiral phase offset.
        final float[] p = fx.p();
        final Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        final Vec3 d = new Vec3(p[0], p[1], p[2]);
        final double len = d.m_82553_();
        // A stream shorter than 1e-3 draws nothing, which also keeps the normalising division away
        // from zero.
        if (len < 1e-3)
            return;
        final Vec3 dir = d.m_82490_(1.0 / len);
        final double radius = p[3];
        final int count = Math.max(8, (int) p[4]);
        final Random rnd = new Random((long) p[6] * 71L);
        final Vec3 camPos = cam.m_90583_();
        final Vec3 left = vec(cam.m_252775_());
        final Vec3 up = vec(cam.m_253028_());
        // Basis perpendicular to the stream for the spiral.
        final Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0))
                .m_82541_();
        // u and v span the plane around the stream. The helper axis switches to x when dir is
        // nearly vertical (|y| > 0.9), so u does not collapse.
        final Vec3 v = dir.m_82537_(u).m_82541_();

        // The stream extends over 25% of life, capped at 4 ticks, with the tip moving from a to a
        // + d. fade then falls to 0 and is clamped there.
        final float reveal = Math.min(4.0f, life * 0.25f);
        final double head = Math.min(1f, age / reveal);
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        fade = Math.max(0f, fade);
        final Vec3 tip = a.m_82549_(d.m_82490_(head));

        // Beam: glow on both sides plus a hot core, facing the camera.
        Vec3 sd = d.m_82537_(camPos.m_82546_(a.m_82549_(tip).m_82490_(0.5)));
        // The beam's width direction is taken toward the camera from the beam midpoint. Seen
        // end-on, the beam is skipped, but the tongues and fireball still draw.
        if (sd.m_82556_() > 1e-10) {
            sd = sd.m_82541_();
            Vec3 g = sd.m_82490_(radius * 0.95);
            Vec3 cw = sd.m_82490_(radius * 0.3);
            // Glow quads flank the axis out to 0.95·radius. Only the tip corner has alpha, so the
            // glow brightens toward the head.
            addQuad(vc, m, a, a.m_82549_(g), tip.m_82549_(g), tip, ORANGE, 0f, RED, 0f, RED, 0f, ORANGE, fade * 0.7f);
            addQuad(vc, m, a, a.m_82546_(g), tip.m_82546_(g), tip, ORANGE, 0f, RED, 0f, RED, 0f, ORANGE, fade * 0.7f);
            // The core tapers from a 0.09·radius half-width at a to 0.3·radius at the tip, with
            // alpha rising from 30% to full.
            addQuad(vc, m, a.m_82549_(cw.m_82490_(0.3)), a.m_82546_(cw.m_82490_(0.3)), tip.m_82546_(cw),
                    tip.m_82549_(cw), HOT, fade * 0.3f, HOT, fade * 0.3f, HOT, fade, HOT, fade);
        }
        for (int k = 0; k < count; k++) {
            // One tongue per equal slice, jittered within it. r1 and r2 are drawn before the head
            // check, so each k keeps its values while the stream extends.
            double t = (k + rnd.nextDouble()) / count;
            double r1 = rnd.nextDouble();
            double r2 = rnd.nextDouble();
            if (t > head) // not yet reached by the stream
                continue;
            // The spiral turns about 3.5 times along the stream, offset by p[6] and rotating 0.55
            // rad per tick.
            double ang = t * Math.PI * 7.0 + p[6] + age * 0.55 + r1;
            // The orbit radius is 0.55..1.05 of radius, widening by up to 30% over the life.
            double rr = radius * (0.55 + 0.5 * r2) * (1.0 + 0.3 * age / life);
            Vec3 radial = u.m_82490_(Math.cos(ang)).m_82549_(v.m_82490_(Math.sin(ang)));
            Vec3 base = a.m_82549_(d.m_82490_(t)).m_82549_(radial.m_82490_(rr));
            Vec3 td = dir.m_82490_(-0.75).m_82549_(radial.m_82490_(0.45)).m_82520_(0, 0.35, 0).m_82541_();
            double fl = 0.75 + 0.25 * Math.sin(age * 1.6 + k);
            tongue(vc, m, base, td, radius * (1.1 + 1.0 * r1) * fl, radius * 0.32, r2 * 6.28, age, fade * 0.9f,
                    camPos);
            if (k % 3 == 0) {
                ember(vc, m, base.m_82549_(radial.m_82490_(radius * 0.6)).m_82520_(0, age * 0.05, 0),
                        radius * 0.05, left, up, fade);
            }
        }
        // head < 1 only while age < reveal, so the tip fireball shows until 3 ticks after the
        // stream reaches full length.
        if (head < 1.0 || age < reveal + 3.0f)
            fireball(vc, m, tip, radius * 1.4, left, up, fade * 0.9f);
    }

    /** Dark rim drawn along the sun arc's edges. */
    static final float[] OUTLINE = {0.36f, 0.03f, 0.00f};

    /**
     * Sun arc: like {@link #flameArc} but with more colour bands, dark outlines on
     * both edges, outer and inner tongues and embers.
     */
    static void sunArc(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Uses flameArc's packet layout, with a 28% reveal, a fade clamped at 0 before a 1.2
        // power, more segments and seven radii per row.
        final float[] p = fx.p();
        final double roll = Math.toRadians(p[2]);
        final double radius = p[3];
        final double width = p[4];
        final double half = Math.toRadians(Math.min(180f, p[5]));
        final float dir = p[6] < 0 ? -1f : 1f;
        final long seed = (long) Math.abs(p[6]);

        final Vec3[] fr = frame(p[0], p[1]);
        final Vec3 f = fr[0];
        final Vec3 side = fr[1].m_82490_(Math.cos(roll)).m_82549_(fr[2].m_82490_(Math.sin(roll)));
        final Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        final Vec3 camPos = cam.m_90583_();
        final Vec3 left = vec(cam.m_252775_());
        final Vec3 up = vec(cam.m_253028_());
        final Vec3 worldUp = new Vec3(0, 1, 0);

        final float reveal = Math.min(3.0f, life * 0.28f);
        final float head = Math.min(1f, age / reveal);
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        fade = (float) Math.pow(Math.max(0f, fade), 1.2);
        final double rr = radius * (1.0 + 0.06 * age / life);
        final boolean full = half > 3.1;
        final int n = full ? 44 : 30;
        // As in flameArc, the arc extends from its start edge while t divides by the full n.
        final int segs = Math.max(1, Math.round(n * head));
        Random rnd = new Random(seed * 2971L);
        Vec3 pIn = null, pRed = null, pOr = null, pYe = null, pHot = null, pOut = null, pHalo = null;
        float aPrev = 0;
        for (int i = 0; i <= segs; i++) {
            double t = (double) i / n;
            double th = dir * (-half + 2 * half * t);
            // Open arcs taper with sin^0.45, slightly fuller than flameArc; full rings ripple
            // between 0.9 and 1.
            double prof = full ? 0.9 + 0.1 * Math.sin(6.0 * Math.PI * t) : Math.pow(Math.sin(Math.PI * t), 0.45);
            double w = width * prof;
            Vec3 radial = f.m_82490_(Math.cos(th)).m_82549_(side.m_82490_(Math.sin(th)));
            Vec3 tangent = f.m_82490_(-Math.sin(th)).m_82549_(side.m_82490_(Math.cos(th))).m_82490_(dir);
            // Radii from rr − w to rr + 0.35·w bound six bands, running from red through white-hot
            // to the outer glow.
            Vec3 in = c.m_82549_(radial.m_82490_(rr - w));
            Vec3 red = c.m_82549_(radial.m_82490_(rr - w * 0.75));
            Vec3 or = c.m_82549_(radial.m_82490_(rr - w * 0.48));
            Vec3 ye = c.m_82549_(radial.m_82490_(rr - w * 0.22));
            Vec3 hot = c.m_82549_(radial.m_82490_(rr - w * 0.08));
            Vec3 out = c.m_82549_(radial.m_82490_(rr));
            Vec3 halo = c.m_82549_(radial.m_82490_(rr + w * 0.35));
            // Alpha runs from 55% at the arc start to full at the newest segment.
            float alpha = fade * (0.55f + 0.45f * i / segs);

            if (pIn != null) {
                // Bands from inside out: red, orange, yellow, white-hot, yellow edge, outer glow.
                addQuad(vc, m, pIn, pRed, red, in, RED, 0f, RED, aPrev * 0.85f, RED, alpha * 0.85f, RED, 0f);
                addQuad(vc, m, pRed, pOr, or, red, RED, aPrev * 0.85f, ORANGE, aPrev * 0.9f, ORANGE, alpha * 0.9f, RED,
                        alpha * 0.85f);
                addQuad(vc, m, pOr, pYe, ye, or, ORANGE, aPrev * 0.9f, YELLOW, aPrev, YELLOW, alpha, ORANGE, alpha * 0.9f);
                addQuad(vc, m, pYe, pHot, hot, ye, YELLOW, aPrev, HOT, aPrev, HOT, alpha, YELLOW, alpha);
                addQuad(vc, m, pHot, pOut, out, hot, HOT, aPrev, YELLOW, aPrev * 0.9f, YELLOW, alpha * 0.9f, HOT, alpha);
                addQuad(vc, m, pOut, pHalo, halo, out, ORANGE, aPrev * 0.5f, RED, 0f, RED, 0f, ORANGE, alpha * 0.5f);
                // thin outlines just outside the outer and inner edges
                Vec3 o1 = c.m_82549_(radial.m_82490_(rr + w * 0.05));
                // po1 pushes the previous outer point 0.05·w further from the centre, matching o1,
                // so the strip lies just past the outer edge. pi1 does the same inward for the
                // inner edge.
                Vec3 po1 = pOut.m_82549_(pOut.m_82546_(c).m_82541_().m_82490_(w * 0.05));
                overlay(pOut, po1, o1, out, OUTLINE, alpha * 0.55f);
                Vec3 i1 = c.m_82549_(radial.m_82490_(rr - w * 1.05));
                Vec3 pi1 = pIn.m_82546_(pIn.m_82546_(c).m_82541_().m_82490_(w * 0.05));
                overlay(pIn, pi1, i1, in, OUTLINE, alpha * 0.45f);
            }
            // These values are drawn on every iteration, so they stay tied to i whichever branches
            // run.
            double r1 = rnd.nextDouble(), r2 = rnd.nextDouble(), r3 = rnd.nextDouble();
            // Outer tongues appear on even indices where the profile exceeds 0.2.
            if (i > 0 && prof > 0.2 && i % 2 == 0) {
                Vec3 td = radial.m_82490_(0.6).m_82549_(worldUp.m_82490_(0.25)).m_82546_(tangent.m_82490_(0.7)).m_82541_();
                double flick = 0.8 + 0.2 * Math.sin(age * 1.6 + i * 1.9);
                tongue(vc, m, out, td, w * (1.3 + 1.1 * r1) * flick, w * (0.3 + 0.12 * r2), r3 * 6.28, age, alpha,
                        camPos);
            }
            // Inner tongues appear where i % 4 == 1, pointing inward and backward at 70% alpha.
            if (i > 0 && prof > 0.3 && i % 4 == 1) {
                // smaller tongues off the inner edge
                Vec3 td = radial.m_82490_(-0.5).m_82546_(tangent.m_82490_(0.8)).m_82541_();
                tongue(vc, m, in, td, w * (0.6 + 0.4 * r2), w * 0.2, r1 * 6.28, age, alpha * 0.7f, camPos);
            }
            // Embers appear on every third index, including i = 0, dimming as age nears life.
            if (i % 3 == 0) {
                Vec3 e = out.m_82549_(radial.m_82490_(w * (0.5 + r3) + age * 0.03))
                        .m_82520_(0, age * 0.05 * (0.5 + r1), 0);
                ember(vc, m, e, w * 0.06, left, up, alpha * (1 - age / life));
            }
            pIn = in;
            pRed = red;
            pOr = or;
            pYe = ye;
            pHot = hot;
            pOut = out;
            pHalo = halo;
            aPrev = alpha;
        }
    }

    /**
     * The class has only static members, and the private constructor prevents instances.
     */
    private FireFx() {
    }
}
