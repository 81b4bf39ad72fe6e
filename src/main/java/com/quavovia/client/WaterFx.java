/*
 * Turns effect packets into translucent water geometry on each frame. Each of wave, foam, ripple
 * and dragon reads the packet's position, its colour and the float slots returned by p(). Each
 * then derives growth and fades from the current time against the lifetime and emits coloured
 * quads through FxRenderer.quad. Shared helpers build the pieces: tri draws wedges as quads,
 * bubble draws hexagonal droplets spanned by two given axes, ribbon draws tapering strips along
 * point lists, and frame turns a yaw/pitch pair into three axes. The dragon samples dragonPoint
 * along a moving window of its path, draws the body and finishes with drawHead, which also queues
 * quads onto FxRenderer.OVERLAY_QUADS. Every Random is built anew inside the call from slot 6, so
 * a given packet draws the same random sequence on every frame.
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
 * Water effects: ribbons of translucent water, crescent waves with spray crests, foam bursts,
 * ripple rings with spikes, and a water dragon built from serpent coils.
 */
final class WaterFx {

    static final float[] DEEP = {0.05f, 0.22f, 0.78f};

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private WaterFx() {
    }

    /**
     * RGB triples with components in 0–1, passed as per-vertex colours to quad, tri and overlay.
     * FIRE_PALE takes PALE's place when a dragon is drawn in fire tones.
     */
    static final float[] SKY = {0.22f, 0.62f, 1.0f};
    static final float[] PALE = {0.72f, 0.93f, 1.0f};
    static final float[] FIRE_PALE = {1.0f, 0.90f, 0.55f};
    static final float[] WHITE = {1.0f, 1.0f, 1.0f};
    static final float[] EYE = {1.0f, 0.86f, 0.32f};
    static final float[] DARK = {0.02f, 0.05f, 0.17f};
    static final float[] PUPIL = {0.04f, 0.02f, 0.08f};
    static final float[] TOOTH = {0.95f, 0.98f, 1.0f};

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Shorthand for FxRenderer.quad. */
    private static void quad(VertexConsumer b, Matrix4f m, Vec3 a, Vec3 c, Vec3 d, Vec3 e,
                             float[] ca, float aa, float[] cb, float ab, float[] cc, float ac, float[] cd, float ad) {
        // Corners pair with colours in argument order: a with ca/aa, c with cb/ab, d with cc/ac
        // and e with cd/ad.
        FxRenderer.quad(b, m, a, c, d, e, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    private static void tri(VertexConsumer b, Matrix4f m, Vec3 a, Vec3 c, Vec3 apex,
                            float[] ca, float aa, float[] cb, float ab) {
        // The triangle goes out as a quad whose last two corners both sit at apex. The two base
        // corners share ca/aa and the apex gets cb/ab, so the colour grades from base to tip.
        FxRenderer.quad(b, m, a, c, apex, apex, ca, aa, ca, aa, cb, ab, cb, ab);
    }

    private static void overlay(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col, float al) {
        // Nothing is written to a buffer here and no matrix is taken: a new OverlayQuad is
        // appended to the static list in FxRenderer, and that list's consumer decides when it is
        // drawn.
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(a, b, c, d, col, al));
    }

    /** Translucent bubble/droplet: dim hull + brighter edge ring. */
    static void bubble(VertexConsumer b, Matrix4f m, Vec3 c, double r, Vec3 right, Vec3 up, float a) {
        // Near-invisible bubbles are dropped early, which also skips six quads per bubble for
        // fading foam and droplets.
        if (a <= 0.01f) return;
        int seg = 6;
        // prev starts at angle 0, and the loop runs i = 1..6 to angle 2π, so the last triangle
        // closes back onto the first corner, making a hexagon fan.
        Vec3 prev = c.m_82549_(right.m_82490_(r));
        for (int i = 1; i <= seg; i++) {
            double ang = Math.PI * 2 * i / seg;
            Vec3 cur = c.m_82549_(right.m_82490_(Math.cos(ang) * r)).m_82549_(up.m_82490_(Math.sin(ang) * r));
            // Each fan triangle repeats cur as its fourth corner. The centre gets PALE at 28%
            // alpha and the rim gets WHITE at full alpha, giving the dim hull with a bright edge.
            quad(b, m, c, prev, cur, cur, PALE, a * 0.28f, WHITE, a, WHITE, a, WHITE, a);
            prev = cur;
        }
    }

    /** Water-stroke ribbon along a polyline: tapers e0→e1, colour blended ca→cb. */
    static void ribbon(VertexConsumer b, Matrix4f m, Vec3[] pts, double e0, double e1,
                       float[] ca, float[] cb, float alpha, Vec3 cam) {
        // A ribbon with fewer than two points draws nothing: the loop never runs, so the divisions
        // by pts.length - 1 below are only reached with at least two points.
        for (int i = 0; i < pts.length - 1; i++) {
            Vec3 p0 = pts[i];
            Vec3 p1 = pts[i + 1];
            Vec3 side = p1.m_82546_(p0).m_82537_(cam.m_82546_(p0));
            // Segments whose side vector is degenerate (for example two equal points) are skipped,
            // leaving a gap rather than a quad with an undefined direction.
            if (side.m_82556_() < 1.0e-10) continue;
            side = side.m_82541_();
            // Widths and colours are interpolated by point index, not by distance. For 5 points
            // with e0 = 0.07 and e1 = 0.03, segment 1 has f0 = 0.25 and f1 = 0.5, so w0 = 0.06 and
            // w1 = 0.05.
            double f0 = (double) i / (pts.length - 1);
            double f1 = (double) (i + 1) / (pts.length - 1);
            double w0 = e0 + (e1 - e0) * f0;
            double w1 = e0 + (e1 - e0) * f1;
            float[] c0 = FxRenderer.mix(ca, cb, (float) f0);
            float[] c1 = FxRenderer.mix(ca, cb, (float) f1);
            // Corners sit at p0 and p1, offset both ways by w0 and w1, so the strip is twice the
            // given width. Both corners at one end share that end's colour.
            quad(b, m,
                    p0.m_82546_(side.m_82490_(w0)), p0.m_82549_(side.m_82490_(w0)),
                    p1.m_82549_(side.m_82490_(w1)), p1.m_82546_(side.m_82490_(w1)),
                    c0, alpha, c0, alpha, c1, alpha, c1, alpha);
        }
    }

    /** Orthonormal frame {forward, right, up} for a yaw/pitch direction. */
    private static Vec3[] frame(double yawDeg, double pitchDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        // Degrees map to a direction: yaw 0 with pitch 0 gives (0, 0, 1), yaw 90 gives (-1, 0, 0),
        // and pitch 90 gives (0, -1, 0).
        Vec3 fwd = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = fwd.m_82537_(new Vec3(0, 1, 0));
        // When fwd is vertical, as at pitch ±90, the first right vector degenerates, so right is
        // rebuilt from yaw alone as (-cos yaw, 0, -sin yaw).
        if (right.m_82556_() < 1.0e-6) right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        right = right.m_82541_();
        Vec3 up = right.m_82537_(fwd).m_82541_();
        return new Vec3[]{fwd, right, up};
    }

    /** Crescent wave: sweeps from one edge to the other, then fades. */
    static void wave(VertexConsumer buf, Matrix4f m, FxPacket p, float t, int lifetime, Camera cam) {
        // Slots used: 0 and 1 are yaw/pitch for frame, 2 is the tilt in degrees, 3 the radius, 4
        // the band width and 5 the half-arc in degrees. The sign of slot 6 gives the sweep
        // direction and its magnitude gives the seed; for example, -12 gives dir = -1 and
        // Random(12 × 7919).
        float[] q = p.p();
        double tilt = Math.toRadians(q[2]);
        double radius = q[3];
        double width = q[4];
        double arc = java.lang.Math.toRadians(Math.min(180.0f, q[5])); // half-arc ±arc from facing
        float dir = q[6] < 0 ? -1.0f : 1.0f;
        long seed = (long) java.lang.Math.abs(q[6]);

        Vec3[] fr = frame(q[0], q[1]);
        Vec3 fwd = fr[0];
        // The tilt turns the sweep plane about fwd, mixing the frame's second and third axes by
        // cos and sin of the tilt.
        Vec3 right = fr[1].m_82490_(Math.cos(tilt)).m_82549_(fr[2].m_82490_(Math.sin(tilt)));
        Vec3 normal = fwd.m_82537_(right).m_82541_();
        Vec3 center = new Vec3(p.x(), p.y(), p.z());

        // Head sweeps across fast, the trailing body lingers and thins.
        float reveal = Math.min(3.5f, lifetime * 0.35f);
        float head = Math.min(1.0f, t / reveal);
        // After the reveal the alpha falls linearly to zero at the lifetime and is then squared.
        // With lifetime 20 at t = 11.75, the linear value is 0.5 and fadeBack becomes 0.25.
        float fadeBack = t <= reveal ? 1.0f : 1.0f - (t - reveal) / (lifetime - reveal);
        fadeBack = fadeBack * fadeBack;

        // Over the full lifetime the radius grows by 10%.
        double r = radius * (1.0 + 0.10 * t / lifetime); // the crescent expands as it cuts
        float[] base = FxRenderer.rgb(p.color());
        float[] trail = {base[0] * 0.3f, base[1] * 0.42f, Math.min(1.0f, base[2] * 0.85f)};
        float[] crest = FxRenderer.mix(base, WHITE, 0.72f);
        Vec3 camRight = vec(cam.m_252775_());
        Vec3 camUp = vec(cam.m_253028_());

        // Near-full sweeps get the multi-lobed flower profile.
        boolean flower = arc > 3.1;
        int steps = flower ? 40 : 28;
        // Only the first until of the steps samples are drawn, so the crest grows across the arc.
        // With steps = 28 and head = 0.5, samples 0..14 are drawn, and at least sample 1 always
        // is.
        int until = Math.max(1, Math.round(steps * head));
        Random rnd = new Random(seed * 7919L);
        Vec3 pIn = null, pMid = null, pTop = null, pOut = null, pLip = null;
        float pa = 0.0f;
        for (int i = 0; i <= until; i++) {
            // f is measured against steps, not until, so earlier samples keep their positions
            // while the sweep extends.
            double f = (double) i / steps;
            double ang = dir * (-arc + 2.0 * arc * f);
            // The crescent profile sin(πf)^0.55 is zero at both ends and 1 at the middle; at f =
            // 0.1 it is about 0.52. The flower profile oscillates between 0.6 and 1.0 over two
            // full periods, giving lobes.
            double w = width * (flower ? (0.8 + 0.2 * Math.sin(4 * Math.PI * f)) : Math.pow(Math.sin(Math.PI * f), 0.55));
            Vec3 a = fwd.m_82490_(Math.cos(ang)).m_82549_(right.m_82490_(Math.sin(ang)));
            // The rim lobes out past the radius in places.
            double lob = w * (0.22 + 0.12 * Math.sin(f * Math.PI * 10 + t * 0.9));
            Vec3 pInner = center.m_82549_(a.m_82490_(r - w));
            Vec3 pMidL = center.m_82549_(a.m_82490_(r - w * 0.45));
            Vec3 pCrest = center.m_82549_(a.m_82490_(r - w * 0.08));
            Vec3 pCross = center.m_82549_(a.m_82490_(r + lob));
            Vec3 pLipL = center.m_82549_(a.m_82490_(r + lob * 0.4)).m_82549_(normal.m_82490_(w * 0.45));
            // Alpha rises from 0.45 at the trailing sample to 1.0 at the newest one, times
            // fadeBack. With until = 14, sample 7 gets 0.725.
            float alpha = fadeBack * (0.45f + 0.55f * i / until);

            // The first sample only records its points. Each later sample joins the previous ring
            // of points to the current one, with pa carrying the previous alpha.
            if (pIn != null) {
                // The inner band is fully transparent along its inner edge and fades in towards
                // the middle line.
                quad(buf, m, pIn, pMid, pMidL, pInner, trail, 0, trail, pa * 0.6f, trail, alpha * 0.6f, trail, 0);
                quad(buf, m, pMid, pTop, pCrest, pMidL, base, pa * 0.6f, base, pa * 0.85f, base, alpha * 0.85f, base, alpha * 0.6f);
                // Crest stroke bright; the lobe lifts and fades like breaking spray.
                quad(buf, m, pTop, pOut, pCross, pCrest, crest, pa * 0.95f, WHITE, pa * 0.25f, WHITE, alpha * 0.25f, crest, alpha * 0.95f);
                // Spray lip lifted along the normal.
                quad(buf, m, pTop, pLip, pLipL, pCrest, WHITE, pa * 0.7f, WHITE, 0, WHITE, 0, WHITE, alpha * 0.7f);
            }

            // Bubble scatter flying off the front edge.
            if (i % 3 == 1) {
                // Every third sample, starting at i = 1, throws 3 bubbles on odd i and 2 on even
                // i: i = 1 gives 3, i = 4 gives 2, i = 7 gives 3.
                int k = 2 + (i % 2);
                for (int j = 0; j < k; j++) {
                    // Random values are consumed in sample order, so a bubble keeps the same
                    // offsets as until grows. Only its outward drift of t × 0.012 × radius changes
                    // between frames.
                    double along = (rnd.nextDouble() * 0.25 + 0.05) * w + t * 0.012 * radius;
                    double side = (rnd.nextDouble() - 0.5) * w * 0.6;
                    double spread = rnd.nextDouble();
                    double size = w * (0.07 + rnd.nextDouble() * 0.12);
                    Vec3 bc = pCross.m_82549_(a.m_82490_(along)).m_82549_(normal.m_82490_(side));
                    bubble(buf, m, bc, size * (0.8 + spread * 0.4), camRight, camUp, alpha * 0.9f);
                }
            }
            // The current points become the previous ones for the next quad strip.
            pIn = pInner; pMid = pMidL; pTop = pCrest; pOut = pCross; pLip = pLipL; pa = alpha;
        }
    }

    /** Foam burst: bubbles spraying outward from a point, with streaks. */
    static void foam(VertexConsumer buf, Matrix4f m, FxPacket p, float t, int lifetime, Camera cam) {
        // Slots used: 3 is the spread radius, 4 the bubble count (at least 4), 5 the cone bias,
        // and 6 the seed truncated to a long and multiplied by 31.
        float[] q = p.p();
        Vec3 c = new Vec3(p.x(), p.y(), p.z());
        Vec3 camPos = cam.m_90583_();
        double radius = q[3];
        double cone = q[5];
        int count = Math.max(4, (int) q[4]);
        Random rnd = new Random((long) q[6] * 31L);

        float prog = t / lifetime;
        // Cubic ease-out that reaches 1 at prog ≈ 0.77. At prog = 0.5, the inner value is 0.65 and
        // ease = 1 - 0.35³ ≈ 0.957.
        double ease = 1.0 - Math.pow(1.0 - Math.min(1.0, prog * 1.3), 3);
        // Full alpha for the first half of the lifetime, then linear to zero: prog = 0.75 gives
        // fade = 0.5.
        float fade = prog < 0.5f ? 1.0f : 1.0f - (prog - 0.5f) / 0.5f;
        Vec3 camRight = vec(cam.m_252775_());
        Vec3 camUp = vec(cam.m_253028_());

        for (int i = 0; i < count; i++) {
            // The cone shifts the height distribution. With cone = 0, y2 is uniform in [-1, 1].
            // With cone = 1 the draw spans [-1, 2], so a third of rays clamp to straight up. With
            // cone = -1 only the lower half is used.
            double y2 = Math.max(-1.0, Math.min(1.0, rnd.nextDouble() * (2.0 + cone) - 1.0));
            double xz = rnd.nextDouble() * Math.PI * 2;
            // ring = sqrt(1 - y2²) keeps the ray at unit length for every y2 and angle.
            double ring = Math.sqrt(1.0 - y2 * y2);
            Vec3 ray = new Vec3(ring * Math.cos(xz), y2, ring * Math.sin(xz));
            // Each bubble travels 30% to 100% of the radius, scaled by the ease.
            double dist = radius * (0.30 + rnd.nextDouble() * 0.7) * ease;
            double size = rnd.nextDouble();
            double shade = rnd.nextDouble();
            // Bubbles sink by 0.3 × radius × prog², reaching 0.3 radius below their flight point
            // at the end of life.
            Vec3 bc = c.m_82549_(ray.m_82490_(dist)).m_82520_(0, -radius * 0.3 * prog * prog, 0);
            // Five random draws are taken per bubble in fixed order, so the scatter matches on
            // every frame. Size runs from 0.07 to 0.18 of the radius, grown from 0.6× to 1.2× by
            // the ease.
            bubble(buf, m, bc, radius * (0.07 + size * 0.11) * (0.6 + 0.6 * ease), camRight, camUp, fade * (0.55f + 0.45f * (float) shade));
            // Streak line on every other bubble.
            if (i % 2 == 0) {
                // The streak tail sits at 55% of the bubble's distance and sinks half as much, so
                // the streak leans along the fall.
                Vec3 tail = c.m_82549_(ray.m_82490_(dist * 0.55)).m_82520_(0, -radius * 0.15 * prog * prog, 0);
                Vec3 seg = bc.m_82546_(tail).m_82537_(camPos.m_82546_(bc));
                if (seg.m_82556_() > 1.0e-10) {
                    seg = seg.m_82541_().m_82490_(radius * 0.025);
                    // Two corners share the tail, so the streak is a triangle that is transparent
                    // at the tail and spreads to a short bright bar at the bubble, radius × 0.025
                    // each way.
                    quad(buf, m, tail, tail, bc.m_82549_(seg), bc.m_82546_(seg), PALE, 0, PALE, 0, WHITE, fade * 0.8f, WHITE, fade * 0.8f);
                }
            }
        }
        // A central burst covers the first 40% of life. At prog = 0.2 it has alpha 0.4 and size
        // 0.32 × radius.
        if (prog < 0.4f) {
            float burst = 1.0f - prog / 0.4f;
            bubble(buf, m, c, radius * (0.25 + 0.35 * prog), camRight, camUp, burst * 0.8f);
        }
    }

    /** Ripple: flattened rings expanding across a plane, with a ring of spikes. */
    static void ripple(VertexConsumer buf, Matrix4f m, FxPacket p, float t, int lifetime, Camera cam) {
        // Slots used: 0 and 1 orient the plane through frame, whose first axis is used as the
        // normal. Slot 3 is the radius, 4 the ring count (at least 1), 5 the spike count, and 6
        // the seed times 131.
        float[] q = p.p();
        Vec3[] fr = frame(q[0], q[1]);
        Vec3 normal = fr[0];
        Vec3 right = fr[1];
        Vec3 up = fr[2];
        Vec3 c = new Vec3(p.x(), p.y(), p.z());
        double radius = q[3];
        int rings = Math.max(1, (int) q[4]);
        int spikes = (int) q[5];
        float[] base = FxRenderer.rgb(p.color());
        float prog = t / lifetime;
        Vec3 camRight = vec(cam.m_252775_());
        Vec3 camUp = vec(cam.m_253028_());

        int segs = 32;
        for (int k = 0; k < rings; k++) {
            // Staggered rings expanding outward and thinning as they spread.
            double rp = Math.max(0.0, Math.min(1.0, prog * 1.25 - k * 0.20));
            // Rings that have not started or have finished draw nothing.
            if (rp <= 0 || rp >= 1.0) continue;
            double eased = 1.0 - (1.0 - rp) * (1.0 - rp);
            // Ease-out growth from 8% of the radius to the full radius. At rp = 0.5, eased = 0.75
            // and r ≈ 0.77 × radius.
            double r = radius * (0.08 + 0.92 * eased);
            // At rp = 0.5 the alpha is 0.5^0.8 × 0.95 ≈ 0.55.
            float alpha = (float) Math.pow(1.0 - rp, 0.8) * 0.95f;
            double w = radius * 0.075 * (1.0 - rp * 0.5);
            Vec3 pIn = null, pMid = null, pOut = null;
            // i runs to segs inclusive, so the last point lands on angle 2π and closes the ring.
            for (int i = 0; i <= segs; i++) {
                double ang = Math.PI * 2 * i / segs;
                Vec3 a = right.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
                // Eight ripples per lap lift the ring along the normal by up to half its width.
                // They drift with t and are offset per ring by k.
                Vec3 bump = normal.m_82490_(Math.sin(ang * 8 + t * 0.7 + k) * w * 0.5);
                Vec3 in = c.m_82549_(a.m_82490_(r - w)).m_82549_(bump);
                Vec3 mid = c.m_82549_(a.m_82490_(r)).m_82549_(bump);
                Vec3 out = c.m_82549_(a.m_82490_(r + w)).m_82549_(bump);
                if (pIn != null) {
                    // Two bands meet at the bright middle line and fade to transparent at the
                    // inner and outer edges.
                    quad(buf, m, pIn, pMid, mid, in, base, 0, WHITE, alpha, WHITE, alpha, base, 0);
                    quad(buf, m, pMid, pOut, out, mid, WHITE, alpha, base, 0, base, 0, WHITE, alpha);
                }
                pIn = in; pMid = mid; pOut = out;
            }
        }
        // Without spikes the effect ends after the rings.
        if (spikes <= 0) return;

        // Spike ring: wedges around the center jump "upward" (along the normal),
        // then fall back at the end of the burst.
        Random rnd = new Random((long) q[6] * 131L);
        // Spike height rises to full at prog ≈ 0.38 and falls back to zero by prog ≈ 0.77.
        double heightK = Math.sin(Math.PI * Math.min(1.0, prog * 1.3));
        float alphaS = 1.0f - prog;
        for (int s = 0; s < spikes; s++) {
            // Four draws per spike happen before the height test below, so skipped spikes do not
            // shift the random values of later ones. Angles are evenly spaced, plus up to 0.4 rad
            // of jitter.
            double ang = Math.PI * 2 * s / spikes + rnd.nextDouble() * 0.4;
            double r = radius * (0.35 + rnd.nextDouble() * 0.3);
            double h = radius * (0.35 + rnd.nextDouble() * 0.5) * heightK;
            double lean = rnd.nextDouble();
            // h < 0.05 is measured in world units, so spikes on small ripples vanish sooner than
            // on large ones.
            if (h < 0.05) continue;
            Vec3 rad = right.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
            Vec3 tan = right.m_82490_(-Math.sin(ang)).m_82549_(up.m_82490_(Math.cos(ang)));
            Vec3 bottom = c.m_82549_(rad.m_82490_(r));
            // The tip rises h along the normal and leans outward by 15% to 40% of h.
            Vec3 tip = bottom.m_82549_(normal.m_82490_(h)).m_82549_(rad.m_82490_(h * (0.15 + 0.25 * lean)));
            double spikeW = radius * 0.07;
            Vec3 a1 = bottom.m_82549_(tan.m_82490_(spikeW));
            Vec3 a2 = bottom.m_82546_(tan.m_82490_(spikeW));
            // Two wedges are drawn, one across the tangent and one across the radius, so the spike
            // shows width from more than one viewing side.
            tri(buf, m, a1, a2, tip, base, alphaS * 0.85f, WHITE, alphaS);
            Vec3 b1 = bottom.m_82549_(rad.m_82490_(spikeW));
            Vec3 b2 = bottom.m_82546_(rad.m_82490_(spikeW));
            tri(buf, m, b1, b2, tip, base, alphaS * 0.85f, WHITE, alphaS);
            bubble(buf, m, tip, spikeW * 1.1, camRight, camUp, alphaS * 0.8f * (float) heightK);
        }
    }

    /** Dragon path position at normalized position t ∈[0,1], shaped by the mode code in p[6]. */
    private static Vec3 dragonPoint(FxPacket p, double t, float age) {
        // Here slots 0–2 form one vector, not yaw/pitch. Slot 4 is the weave amplitude and slot 5
        // the number of cycles along the path.
        float[] q = p.p();
        Vec3 origin = new Vec3(p.x(), p.y(), p.z());
        Vec3 fwd = new Vec3(q[0], q[1], q[2]);
        // The code is read by decimal digits. For 1111 the result is shape 1, mirrored and rising.
        // For 110 it is shape 0, mirrored and rising. A negative code gives negative remainders in
        // Java, so none of the shape 1, mirror or rise tests match.
        int code = (int) q[6];
        int shape = code % 10;
        boolean mirror = (code / 10) % 10 == 1;
        boolean rise = (code / 100) % 10 == 1;
        double mirrorAngle = mirror ? Math.PI : 0.0;
        double phase = mirrorAngle + age * 0.30;
        if (shape == 1) {
            // Spiral: circles around the origin while climbing.
            double radius = Math.sqrt(fwd.f_82479_ * fwd.f_82479_ + fwd.f_82481_ * fwd.f_82481_) * (1.0 - 0.2 * t);
            // q[5] counts loops: with q[5] = 2 the path turns 4π from tail to head, while age
            // slowly rotates the whole spiral.
            double loopAngle = Math.PI * 2 * q[5] * t + age * 0.08 + mirrorAngle;
            // Height climbs by fwd.f_82480_ × t and bobs by 15% of q[4].
            return origin.m_82520_(Math.cos(loopAngle) * radius, fwd.f_82480_ * t + Math.sin(loopAngle * 1.5 + phase) * q[4] * 0.15, Math.sin(loopAngle) * radius);
        }
        Vec3 right = fwd.m_82537_(new Vec3(0, 1, 0));
        // A vertical fwd gives no usable side vector, so a fixed one is used instead.
        if (right.m_82556_() < 1.0e-6) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        Vec3 up = right.m_82537_(fwd).m_82541_();
        // env = sqrt(sin(πt)) pins the weave to the straight line at both ends. At t = 0.25 it is
        // about 0.84, and at t = 0.5 it is 1.
        double env = Math.pow(Math.sin(Math.PI * Math.min(1.0, Math.max(0.0, t))), 0.5);
        double s = Math.sin(Math.PI * 2 * q[5] * t + phase);
        double c = Math.cos(Math.PI * 2 * q[5] * t + phase);
        // fwd scaled by t sets the straight course, reaching the full vector at t = 1. The weave
        // adds q[4] sideways and 0.6 × q[4] vertically.
        Vec3 point = origin.m_82549_(fwd.m_82490_(t)).m_82549_(right.m_82490_(s * q[4] * env)).m_82549_(up.m_82490_(c * q[4] * 0.6 * env));
        if (rise) {
            // Spiraling strike: the head climbs at the finish.
            double lift = Math.max(0.0, Math.min(1.0, (t - 0.72) / 0.28));
            point = point.m_82520_(0, q[4] * 2.2 * lift * lift * (3.0 - 2.0 * lift), 0);
        }
        return point;
    }

    /**
     * The water dragon: a tapered body ribbon along the spline with a side glow, a pale underside
     * stripe, dorsal spines, shed droplets, tail flukes and a head.
     */
    static void dragon(VertexConsumer buf, Matrix4f m, FxPacket p, float age, int lifetime, Camera cam) {
        Vec3 camPos = cam.m_90583_();
        Vec3 camRight = vec(cam.m_252775_());
        Vec3 camUp = vec(cam.m_253028_());
        // The head reaches the end of the path at 92% of divergeAt. With lifetime 40, divergeAt =
        // 18: age 9 gives head 0.58 and tail 0, and age 18 gives head 1 and tail 0.15.
        float divergeAt = lifetime * 0.45f;
        double headPos = Math.min(1.0, 0.08 + age / divergeAt);
        // The visible body covers at most 0.85 of the path, trailing behind the head.
        double tailPos = Math.max(0.0, headPos - 0.85);
        // Full alpha until divergeAt, then linear to zero at the lifetime. The clamp keeps ages
        // past the lifetime from turning negative.
        float fade = age <= divergeAt ? 1.0f : 1.0f - (age - divergeAt) / (lifetime - divergeAt);
        fade = Math.max(0.0f, fade);
        // A code |p6| ≥ 1000 draws the dragon in fire tones.
        boolean fire = java.lang.Math.abs(p.p()[6]) >= 1000.0f;
        float[] dragonPale = fire ? FIRE_PALE : PALE;

        float[] base = FxRenderer.rgb(p.color());
        float[] trail = {base[0] * 0.3f, base[1] * 0.42f, Math.min(1.0f, base[2] * 0.85f)};
        double width = p.p()[3];
        int segs = 44;
        Vec3[] pts = new Vec3[segs + 1];
        // Forty-five points are sampled evenly between tail and head: pts[0] is the tail end and
        // pts[segs] the head.
        for (int i = 0; i <= segs; i++) pts[i] = dragonPoint(p, tailPos + (headPos - tailPos) * i / segs, age);

        Random rnd = new Random((long) java.lang.Math.abs(p.p()[6]) * 977L + 13L);
        Vec3 worldUp = new Vec3(0, 1, 0);

        for (int i = 0; i < segs; i++) {
            double t0 = (double) i / segs;
            double t1 = (double) (i + 1) / segs;
            // The profile is indexed by position along the visible body, 0 at the tail and 1 at
            // the head, not by path position.
            double w0 = width * bodyProfile(t0);
            double w1 = width * bodyProfile(t1);
            Vec3 p0 = pts[i];
            Vec3 p1 = pts[i + 1];
            Vec3 seg = p1.m_82546_(p0);
            // Zero-length segments and segments whose side vector is degenerate are skipped. Any
            // droplet due on such a segment is also skipped, along with its random draws, which
            // shifts later droplets for that frame.
            if (seg.m_82556_() < 1.0e-10) continue;
            Vec3 tan = seg.m_82541_();
            Vec3 ribbonDir = seg.m_82537_(camPos.m_82546_(p0));
            if (ribbonDir.m_82556_() < 1.0e-10) continue;
            ribbonDir = ribbonDir.m_82541_();
            // Every third segment is dimmer (0.60 against 0.85), giving a banded look along the
            // body.
            float layer = fade * (i % 3 == 0 ? 0.60f : 0.85f);

            // Wide faint glow beside the body.
            Vec3 cs0 = ribbonDir.m_82490_(w0 * 1.6);
            Vec3 cs1 = ribbonDir.m_82490_(w1 * 1.6);
            quad(buf, m, p0, p0.m_82549_(cs0), p1.m_82549_(cs1), p1, trail, fade * 0.35f, trail, 0, trail, 0, trail, fade * 0.35f);
            quad(buf, m, p0, p0.m_82546_(cs0), p1.m_82546_(cs1), p1, trail, fade * 0.35f, trail, 0, trail, 0, trail, fade * 0.35f);

            // The body: base colour at the spine fading to the trail tint at the edges.
            Vec3 s0 = ribbonDir.m_82490_(w0);
            Vec3 s1 = ribbonDir.m_82490_(w1);
            quad(buf, m, p0, p0.m_82549_(s0), p1.m_82549_(s1), p1, base, layer, trail, layer * 0.7f, trail, layer * 0.7f, base, layer);
            quad(buf, m, p0, p0.m_82546_(s0), p1.m_82546_(s1), p1, base, layer, trail, layer * 0.7f, trail, layer * 0.7f, base, layer);

            // Pale stripe along the underside.
            Vec3 upv = worldUp.m_82546_(tan.m_82490_(worldUp.m_82526_(tan)));
            // Where the world-up based vector degenerates along a vertical segment, ribbonDir
            // stands in for upv.
            upv = upv.m_82556_() < 1.0e-6 ? ribbonDir : upv.m_82541_();
            Vec3 q0 = p0.m_82546_(upv.m_82490_(w0 * 0.45));
            Vec3 q1 = p1.m_82546_(upv.m_82490_(w1 * 0.45));
            // The stripe is offset 0.45 of the local width from the spine and is 0.22 of the width
            // on each side of its centre.
            double rib = w0 * 0.22;
            Vec3 r0a = ribbonDir.m_82490_(rib);
            Vec3 r1a = ribbonDir.m_82490_(w1 * 0.22);
            quad(buf, m, q0.m_82546_(r0a), q0.m_82549_(r0a), q1.m_82549_(r1a), q1.m_82546_(r1a), dragonPale, fade * 0.45f, dragonPale, fade * 0.45f, dragonPale, fade * 0.45f, dragonPale, fade * 0.45f);

            // The back ridge: spines rising along the dorsal crest.
            if (i % 2 == 0 && i >= 3 && i <= segs - 4) {
                double height = w0 * (1.5 + 0.35 * Math.sin(age * 0.6 + i));
                Vec3 rb0 = p0.m_82549_(upv.m_82490_(w0 * 0.7));
                Vec3 rb1 = p1.m_82549_(upv.m_82490_(w1 * 0.7));
                // Spine height is 1.15 to 1.85 of w0, animated per index, and each tip is raked
                // 0.9 × w0 back along the tangent.
                Vec3 tip = p0.m_82549_(upv.m_82490_(w0 * 0.7 + height)).m_82546_(tan.m_82490_(w0 * 0.90));
                tri(buf, m, rb0, rb1, tip, base, fade * 0.75f, WHITE, fade * 0.95f);
            }

            // Shed droplets.
            if (i % 4 == 2) {
                double ox = (rnd.nextDouble() * 2 - 1) * w0 * 1.5;
                double oy = (rnd.nextDouble() - 0.5) * w0 * 1.6;
                double sz = rnd.nextDouble();
                // Droplets slide back along the tangent with age. Embers also rise by age × 0.05.
                Vec3 bc = p0.m_82549_(ribbonDir.m_82490_(ox)).m_82549_(upv.m_82490_(oy)).m_82546_(tan.m_82490_(age * 0.03));
                if (fire) {
                    FireFx.ember(buf, m, bc.m_82520_(0, age * 0.05, 0), w0 * (0.1 + sz * 0.12), camRight, camUp, fade);
                } else {
                    bubble(buf, m, bc, w0 * (0.18 + sz * 0.22), camRight, camUp, fade * 0.8f);
                }
            }
        }

        // Tail flukes.
        Vec3 tailPt = pts[0];
        // The tail direction spans two segments, so a single short end segment does not flip it.
        Vec3 tailDir = pts[2].m_82546_(pts[0]);
        if (tailDir.m_82556_() > 1.0e-8) {
            tailDir = tailDir.m_82541_();
            Vec3 flatSide = worldUp.m_82546_(tailDir.m_82490_(worldUp.m_82526_(tailDir)));
            flatSide = flatSide.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : flatSide.m_82541_();
            // Two fins, one per sign of s, reach 2.2 × ws behind the tail point and 1.4 × ws to
            // each side, rooted 0.2 × ws either side of the tail point.
            double ws = width * 0.9;
            for (int s = -1; s <= 1; s += 2) {
                Vec3 tip = tailPt.m_82546_(tailDir.m_82490_(ws * 2.2)).m_82549_(flatSide.m_82490_(s * ws * 1.4));
                Vec3 root1 = tailPt.m_82549_(flatSide.m_82490_(ws * 0.2));
                Vec3 root2 = tailPt.m_82546_(flatSide.m_82490_(ws * 0.2));
                tri(buf, m, root1, root2, tip, base, fade * 0.8f, WHITE, fade * 0.6f);
            }
        }

        Vec3 headPt = pts[segs];
        // The head direction spans the last three segments, which smooths the sway. A degenerate
        // direction skips the head entirely.
        Vec3 headDir = pts[segs].m_82546_(pts[segs - 3]);
        if (headDir.m_82556_() < 1.0e-8) return;
        headDir = headDir.m_82541_();
        drawHead(buf, m, headPt, headDir, width * 1.3, age, fade, base, trail, camPos, camRight, camUp, dragonPale, fire);
    }

    /** Width profile over the dragon spline: thin tail widening to the full body, slightly narrower behind the head. */
    private static double bodyProfile(double s) {
        // A smoothstep from 0.22 to 1 over the first 35% of the body. At s = 0.175, k = 0.5 and w
        // = 0.61. Past 0.93 the width is cut to 85%.
        double k = Math.min(1.0, s / 0.35); // blend out of the thin tail
        double w = 0.22 + 0.78 * k * k * (3.0 - 2.0 * k);
        if (s > 0.93) w *= 0.85; // narrower neck just behind the head
        return w;
    }

    /** Local head space: origin, axes, and the unit length in world units. */
    private record Head(Vec3 origin, Vec3 forward, Vec3 up, Vec3 side, double scale) {
        /**
         * The local axes are scaled by the head length. Because drawHead puts the origin 0.30 × L
         * behind the body end, x = 0.30 lands on the body end.
         */
        Vec3 at(double x, double y, double z) {
            return origin.m_82549_(forward.m_82490_(x * scale)).m_82549_(up.m_82490_(y * scale)).m_82549_(side.m_82490_(z * scale));
        }
    }

    /**
     * Skull profile: x along the head, then the y of the upper and the lower edge of the side walls.
     * The half-width at each x comes from skullHalf.
     */
    private static final double[][] SKULL = {
            {-0.60, 0.50, -0.05}, {0.0, 0.80, 0.0}, {0.60, 0.86, 0.0}, {1.10, 0.70, 0.0},
            {1.60, 0.52, 0.02}, {2.10, 0.46, 0.04}, {2.55, 0.40, 0.05}, {2.90, 0.22, 0.06}};

    /**
     * The half-width is 0.5 up to x = 1, then narrows linearly to 0.29 at x = 2.9. At x = 2.1 it
     * is about 0.38.
     */
    private static double skullHalf(double x) {
        return 0.5 * (x < 1.0 ? 1.0 : 1.0 - 0.42 * (x - 1.0) / 1.9);
    }

    /**
     * The dragon head in its local frame: mane, cheek frills, skull, jaw with teeth and beard,
     * eyes, horns, whiskers and droplets (or embers) at the nostrils.
     */
    private static void drawHead(VertexConsumer b, Matrix4f m, Vec3 hp, Vec3 forward, double L, float age, float fade,
                                 float[] coreRgb, float[] trailRgb, Vec3 camPos, Vec3 camRight, Vec3 camUp,
                                 float[] dragonPale, boolean fire) {
        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 up = worldUp.m_82546_(forward.m_82490_(worldUp.m_82526_(forward)));
        // If forward is vertical, the world-up based vector degenerates and (1, 0, 0) is used.
        up = up.m_82556_() < 1.0e-6 ? new Vec3(1, 0, 0) : up.m_82541_();
        Vec3 side = forward.m_82537_(up).m_82541_();
        Head hd = new Head(hp.m_82546_(forward.m_82490_(L * 0.30)), forward, up, side, L);
        float a = fade;

        // 1. MANE: spikes raking back on both sides of the head.
        for (int cl = 0; cl < 6; cl++) {
            double rx = -0.20 - 0.32 * cl;
            double tall = 1.05 + 0.15 * Math.sin(age * 0.6 + cl * 1.3) - 0.06 * cl;
            for (int s = -1; s <= 1; s += 2) {
                double off = s * (0.12 + cl * 0.05);
                tri(b, m, hd.at(rx + 0.20, 0.45, off), hd.at(rx - 0.20, 0.40, off),
                        hd.at(rx - 0.75 - 0.1 * cl, tall, off * 2.2), coreRgb, a * 0.7f, WHITE, a * 0.9f);
            }
        }

        // 1b. CHEEK FRILLS at the sides of the jaw.
        for (int s = -1; s <= 1; s += 2) {
            tri(b, m, hd.at(0.5, 0.10, s * 0.48), hd.at(-0.10, 0.0, s * 0.48),
                    hd.at(-1.0, -0.25 + 0.10 * Math.sin(age * 0.5), s * 1.05), coreRgb, a * 0.75f, WHITE, a * 0.85f);
        }

        // 2. SKULL: side walls from the profile table, and a top cap.
        for (int s = -1; s <= 1; s += 2)
            for (int i = 0; i < SKULL.length - 1; i++) {
                double[] a0 = SKULL[i], a1 = SKULL[i + 1];
                double sA = s * skullHalf(a0[0]), sB = s * skullHalf(a1[0]);
                quad(b, m, hd.at(a0[0], a0[1], sA), hd.at(a1[0], a1[1], sB), hd.at(a1[0], a1[2], sB), hd.at(a0[0], a0[2], sA),
                        dragonPale, a * 0.85f, dragonPale, a * 0.85f, trailRgb, a * 0.55f, trailRgb, a * 0.55f);
            }
        // The top cap joins the two walls' upper edges across the full half-width at each row.
        for (int i = 0; i < SKULL.length - 1; i++) {
            double[] a0 = SKULL[i], a1 = SKULL[i + 1];
            double h0 = skullHalf(a0[0]), h1 = skullHalf(a1[0]);
            quad(b, m, hd.at(a0[0], a0[1], -h0), hd.at(a1[0], a1[1], -h1), hd.at(a1[0], a1[1], h1), hd.at(a0[0], a0[1], h0),
                    coreRgb, a * 0.55f, coreRgb, a * 0.55f, coreRgb, a * 0.55f, coreRgb, a * 0.55f);
        }
        // snout-tip cap
        double[] tip = SKULL[SKULL.length - 1];
        double hT = skullHalf(tip[0]);
        quad(b, m, hd.at(tip[0], tip[1], -hT), hd.at(tip[0], tip[1], hT), hd.at(tip[0], tip[2], hT), hd.at(tip[0], tip[2], -hT),
                dragonPale, a * 0.8f, dragonPale, a * 0.8f, coreRgb, a * 0.6f, coreRgb, a * 0.6f);

        // 2b. RIDGE: a bright ribbon along the top centre line of the skull.
        Vec3[] spine = new Vec3[SKULL.length];
        // Raised 0.03 above the cap so the ridge ribbon is not hidden in it.
        for (int i = 0; i < SKULL.length; i++) spine[i] = hd.at(SKULL[i][0], SKULL[i][1] + 0.03, 0);
        ribbon(b, m, spine, L * 0.07, L * 0.03, WHITE, dragonPale, a * 0.9f, camPos);

        // 3. JAW + MOUTH: the jaw opens and closes around the hinge, with beard, mouth interior and teeth.
        double open = 0.24 + 0.13 * Math.sin(age * 0.45);
        double hx = -0.30, hy = -0.05; // jaw hinge at the cage's lower front
        // Jaw points {x, upper y, lower y}, rotated about the hinge by the opening angle.
        double[][] jaw = {{-0.30, -0.05, -0.38}, {0.60, -0.05, -0.46}, {1.40, -0.07, -0.40}, {2.10, -0.10, -0.28}, {2.50, -0.12, -0.18}};
        double ca = Math.cos(open), sa = Math.sin(open);
        double[][] jU = new double[jaw.length][2], jL = new double[jaw.length][2];
        for (int i = 0; i < jaw.length; i++)
            for (int k = 0; k < 2; k++) {
                double dx = jaw[i][0] - hx, dy = jaw[i][1 + k] - hy;
                // The rotation about the hinge lowers points ahead of the hinge. With open = 0.24,
                // the tip's upper point (2.50, -0.12) moves to about (2.40, -0.78). The first
                // upper point is the hinge itself and stays put.
                double[] v = {hx + dx * ca + dy * sa, hy + dy * ca - dx * sa};
                if (k == 0) jU[i] = v; else jL[i] = v;
            }
        for (int s = -1; s <= 1; s += 2)
            for (int i = 0; i < jaw.length - 1; i++) {
                // The jaw walls sit at 85% of the skull half-width, inside the skull walls.
                double zA = s * skullHalf(jaw[i][0]) * 0.85, zB = s * skullHalf(jaw[i + 1][0]) * 0.85;
                quad(b, m, hd.at(jU[i][0], jU[i][1], zA), hd.at(jU[i + 1][0], jU[i + 1][1], zB),
                        hd.at(jL[i + 1][0], jL[i + 1][1], zB), hd.at(jL[i][0], jL[i][1], zA),
                        coreRgb, a * 0.7f, coreRgb, a * 0.7f, dragonPale, a * 0.85f, dragonPale, a * 0.85f);
            }
        // Beard strands under the jaw.
        for (int s = -1; s <= 1; s += 2) {
            Vec3[] beard = new Vec3[7];
            for (int j = 0; j < 7; j++) {
                double f = j / 6.0;
                // Seven beard nodes start 0.4 ahead of the second lower jaw point and trail back
                // 1.6 and down 0.9. A wave drifts along them with age, and they spread sideways
                // from 0.18 to 0.38.
                beard[j] = hd.at(jL[1][0] + 0.4 - 1.6 * f, jL[1][1] - 0.90 * f + 0.15 * Math.sin(f * 5.0 + age * 0.4), s * (0.18 + 0.2 * f));
            }
            ribbon(b, m, beard, L * 0.09, L * 0.01, dragonPale, WHITE, a * 0.85f, camPos);
        }
        // Dark mouth interior between the snout line and the upper jaw.
        double[] uxX = {-0.30, 0.60, 1.40, 2.10, 2.50};
        for (int i = 0; i < uxX.length - 1; i++) {
            // The interior quads lie in the centre plane and run from the snout line down to the
            // rotated upper jaw edge, so the dark gap widens as the jaw opens.
            overlay(hd.at(uxX[i], 0.0, 0), hd.at(uxX[i + 1], 0.04, 0), hd.at(jU[i + 1][0], jU[i + 1][1], 0), hd.at(jU[i][0], jU[i][1], 0), DARK, a * 0.85f);
        }
        for (int s = -1; s <= 1; s += 2) {
            // Upper teeth, with longer fangs at the front.
            double fS = s * 0.28;
            for (double x = 1.10; x <= 2.45; x += 0.27) {
                // Teeth are triangles hanging from y ≈ 0.03. Those past x = 2.30 are fangs, 0.42
                // long against 0.20.
                double h = x > 2.30 ? 0.42 : 0.20;
                overlay(hd.at(x - 0.09, 0.02, fS), hd.at(x + 0.09, 0.03, fS), hd.at(x, 0.03 - h, fS), hd.at(x, 0.03 - h, fS), TOOTH, a);
            }
            // Teeth along the jaw edge, longest at the tip.
            for (int i = 1; i < jaw.length; i++) {
                double dx = jU[i][0] - jU[i - 1][0], dy = jU[i][1] - jU[i - 1][1];
                double len = Math.sqrt(dx * dx + dy * dy);
                // (nx, ny) is the unit normal to the left of each jaw segment. With the jaw
                // running forward, it points up into the mouth. The tooth at the last point is
                // 0.34 long, the others 0.18.
                double nx = -dy / len, ny = dx / len, teeth = i == jaw.length - 1 ? 0.34 : 0.18;
                overlay(hd.at(jU[i][0] - dx / len * 0.09, jU[i][1] - dy / len * 0.09, fS),
                        hd.at(jU[i][0], jU[i][1], fS), hd.at(jU[i][0] + nx * teeth, jU[i][1] + ny * teeth, fS),
                        hd.at(jU[i][0] + nx * teeth, jU[i][1] + ny * teeth, fS), TOOTH, a);
            }

        }

        // 4. EYES: a soft gold glow, the gold eye, a narrow dark pupil and a brow ribbon.
        for (int s = -1; s <= 1; s += 2) {
            double eyeX = 1.15, eyeY = 0.50, depth = 0.24, hgt = 0.11;
            // At eyeX = 1.15 the skull half-width is about 0.483, so the eye sits at about 0.503
            // to each side.
            double zE = s * (skullHalf(eyeX) + 0.02); // stand just outside the skull wall
            Vec3 ec = hd.at(eyeX, eyeY, zE);
            Vec3 ex = forward.m_82490_(L * depth), ey = up.m_82490_(L * hgt);
            Vec3 fex = ex.m_82490_(2.0), fey = ey.m_82490_(2.4); // glow extent around the eye
            // Two glow quads reach twice the eye's width and 2.4 times its height. Only their
            // first corner carries alpha 0.45, so the glow fades away from it.
            quad(b, m, ec.m_82546_(fex), ec.m_82549_(fey), ec.m_82549_(fex), ec.m_82546_(fey),
                    EYE, a * 0.45f, EYE, 0.0f, EYE, 0.0f, EYE, 0.0f);
            quad(b, m, ec.m_82546_(fex), ec.m_82546_(fey), ec.m_82549_(fex), ec.m_82549_(fey),
                    EYE, a * 0.45f, EYE, 0.0f, EYE, 0.0f, EYE, 0.0f);
            // The eye is a diamond 0.24L to each end and 0.11L up and down. The pupil keeps 16% of
            // that width and 90% of the height, making a slit.
            overlay(ec.m_82546_(ex), ec.m_82549_(ey), ec.m_82549_(ex), ec.m_82546_(ey), EYE, a);
            // Narrow dark pupil.
            Vec3 gex = ex.m_82490_(0.16), gey = ey.m_82490_(0.9);
            overlay(ec.m_82546_(gex), ec.m_82549_(gey), ec.m_82549_(gex), ec.m_82546_(gey), PUPIL, a);
            // Brow ridge over the eye.
            Vec3[] brow = {hd.at(0.75, 0.66, zE), hd.at(1.15, 0.70, zE), hd.at(1.55, 0.60, zE)};
            ribbon(b, m, brow, L * 0.07, L * 0.03, WHITE, WHITE, a, camPos);
        }

        // 5. HORNS: a swept-back horn on each side with two branching tines.
        for (int s = -1; s <= 1; s += 2) {
            Vec3[] horn = new Vec3[7];
            for (int j = 0; j < 7; j++) {
                double f = j / 6.0;
                // Horn nodes sweep from (0.30, 0.80) back to (-2.00, 1.65) while spreading from
                // 0.28 to 0.83 sideways, and the ribbon tapers from 0.14L to 0.02L.
                horn[j] = hd.at(0.30 - 2.30 * f, 0.80 + 1.30 * f - 0.45 * f * f, s * (0.28 + 0.55 * f));
            }
            ribbon(b, m, horn, L * 0.14, L * 0.02, dragonPale, WHITE, a * 0.95f, camPos);
            for (int wk = 0; wk < 2; wk++) {
                double f = 0.35 + 0.30 * wk;
                // Tine roots use the horn's own formula at f = 0.35 and 0.65, so they start on the
                // horn curve. Each fleck sits 0.65 higher and 0.15 further back.
                Vec3 root = hd.at(0.30 - 2.30 * f, 0.80 + 1.30 * f - 0.45 * f * f, s * (0.28 + 0.55 * f));
                Vec3 fleck = hd.at(0.30 - 2.30 * f - 0.15, 0.80 + 1.30 * f - 0.45 * f * f + 0.65, s * (0.33 + 0.55 * f));
                // The middle node lies between root and fleck and is nudged along hd.forward() by
                // 0.08L, bending the tine.
                ribbon(b, m, new Vec3[]{root, root.m_82549_(fleck).m_82490_(0.5).m_82549_(hd.forward().m_82490_(L * 0.08)), fleck},
                        L * 0.07, L * 0.01, dragonPale, WHITE, a * 0.9f, camPos);
            }
        }

        // 6. WHISKERS: 11-node ribbons trailing back from the snout.
        for (int s = -1; s <= 1; s += 2) {
            Vec3[] wh = new Vec3[11];
            for (int j = 0; j < 11; j++) {
                double f = j / 10.0;
                // Whiskers run from the snout at x = 2.55 back to -1.85 and spread to 1.78
                // sideways. Adding s to the wave phase keeps the two sides out of step.
                wh[j] = hd.at(2.55 - 4.4 * f, 0.15 - 0.25 * f + 0.45 * f * Math.sin(f * 5.5 - age * 0.35 + s),
                        s * (0.38 + 1.4 * f));
            }
            ribbon(b, m, wh, L * 0.065, L * 0.012, WHITE, dragonPale, a * 0.9f, camPos);
        }

        // 7. Droplets (or embers) drifting from the nostrils.
        for (int s = -1; s <= 1; s += 2) {
            // The phase cycles from 0 to 1 every 1/0.15 ≈ 6.7 age units, with the two sides half a
            // cycle apart.
            double ph = (age * 0.15 + (s > 0 ? 0.5 : 0)) % 1.0;
            // Each droplet starts at x = 3.0, just past the snout tip at 2.9, moves forward, up
            // and outward, then fades to zero as the phase nears 1 before it restarts.
            Vec3 nb = hd.at(3.0 + ph * 0.8, 0.28 + ph * 0.30, s * (0.18 + ph * 0.25));
            if (fire) {
                FireFx.ember(b, m, nb, L * (0.06 + ph * 0.08), camRight, camUp, a * (1.0f - (float) ph));
            } else {
                bubble(b, m, nb, L * (0.08 + ph * 0.10), camRight, camUp, a * (1.0f - (float) ph) * 0.9f);
            }
        }
    }
}
