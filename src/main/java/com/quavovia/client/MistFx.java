/*
 * Draws four mist-like effect shapes (arc, cloud, lance, fish school) as translucent quads into a
 * VertexConsumer through FxRenderer.quad, driven by an FxPacket's position, colour and parameter
 * array p plus the current age and lifetime. The small primitives puff, line and cell are shared
 * by the shapes, and frame builds the orientation for the arc. Each shape seeds its Random from
 * p[6], so one packet gives the same layout on every frame while age moves it. The shapes keep no
 * state between calls.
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
 * Mist-style effect shapes (arcs, clouds, lances, fish schools) drawn as translucent quads through
 * FxRenderer.quad.
 */
final class MistFx {

    static final float[] WHITE = {1f, 1f, 1f};
    static final float[] PALE = {0.86f, 0.94f, 1f};
    static final float[] MIST = {0.6f, 0.76f, 0.9f};
    static final float[] MINT = {0.62f, 0.92f, 0.88f};

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Forwards to FxRenderer.quad with per-corner colour and alpha. */
    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float[] cA, float aA, float[] cB, float aB, float[] cC, float aC, float[] cD, float aD) {
        FxRenderer.quad(vc, m, a, b, c, d, cA, aA, cB, aB, cC, aC, cD, aD);
    }

    /** Billboard disc puff at {@code pos} facing {@code right}/{@code up}. */
    static void puff(VertexConsumer vc, Matrix4f m, Vec3 pos, double r, Vec3 right, Vec3 up, float a, float[] color) {
        // Below this alpha the puff is skipped. It is drawn as an 8-slice fan: each slice repeats
        // cur as its fourth corner to make a triangle, with colour at alpha a in the centre and
        // alpha 0 on the rim, which gives the soft edge.
        if (a <= 0.005f) return;
        int seg = 8;
        double pr = r;
        Vec3 prev = pos.m_82549_(right.m_82490_(pr));
        for (int k = 1; k <= seg; k++) {
            double ang = Math.PI * 2 * k / seg;
            Vec3 cur = pos.m_82549_(right.m_82490_(Math.cos(ang) * pr)).m_82549_(up.m_82490_(Math.sin(ang) * pr));
            quad(vc, m, pos, prev, cur, cur, color, a, MIST, 0, MIST, 0, MIST, 0);
            prev = cur;
        }
    }

    /** Camera-facing strip quad from {@code a} to {@code b} with half-width {@code width}. */
    static void line(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, double width, float[] color,
                     float aA, float aB, Vec3 camPos) {
        // The offset is perpendicular to both the segment and the direction toward the camera, so
        // the strip faces the viewer. When the camera looks straight along the segment it has no
        // length, and the strip is skipped.
        Vec3 view = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        if (view.m_82556_() < 1.0e-10) return;
        view = view.m_82541_().m_82490_(width);
        quad(vc, m, a.m_82546_(view), a.m_82549_(view), b.m_82549_(view), b.m_82546_(view),
                color, aA, color, aA, color, aB, color, aB);
    }

    /** Orthonormal frame: {@code fw} toward (yaw,pitch), {@code rt}, {@code up}. */
    private static Vec3[] frame(double yawDeg, double pitchDeg) {
        double yaw = Math.toRadians(yawDeg), pitch = Math.toRadians(pitchDeg);
        Vec3 fw = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 rt = fw.m_82537_(new Vec3(0, 1, 0));
        if (rt.m_82556_() < 1.0e-6) rt = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        rt = rt.m_82541_();
        Vec3 up = rt.m_82537_(fw).m_82541_();
        return new Vec3[]{fw, rt, up};
    }

    /** MIST_ARC: crescent (or full ring) band sweeping the arc, with bright filaments and smoke wisps. */
    static void mistArc(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera camera) {
        float[] p = fx.p();
        // Layout of p: yaw, pitch, roll of the sweep plane in degrees, radius, band thickness,
        // half-angle in degrees capped at 180. The sign of p[6] sets the sweep direction and its
        // magnitude is the seed.
        double yaw = p[0], pitch = p[1], orbitRoll = Math.toRadians(p[2]);
        double radius = p[3], thick = p[4];
        double half = Math.toRadians(Math.min(180f, p[5]));
        float dir = p[6] < 0 ? -1 : 1;
        long seed = (long) Math.abs(p[6]);
        Vec3[] frame = frame(yaw, pitch);
        Vec3 fw = frame[0];
        Vec3 side = frame[1].m_82490_(Math.cos(orbitRoll)).m_82549_(frame[2].m_82490_(Math.sin(orbitRoll)));
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 camPos = camera.m_90583_();
        Vec3 camRight = vec(camera.m_252775_());
        Vec3 camUp = vec(camera.m_253028_());

        float[] tint = FxRenderer.rgb(fx.color());
        // Example with life 20: tSlash = min(4, 6) = 4. At age 2, startFrac = 0.5 and half the arc
        // is drawn. At age 12, baseFade = 1 - 8/16 = 0.5.
        float tSlash = Math.min(4f, life * 0.3f);
        float startFrac = Math.min(1f, age / tSlash);
        float baseFade = age <= tSlash ? 1f : 1f - (age - tSlash) / (float) (life - tSlash);
        double radiusNow = radius * (1.0 + age / (double) life * 0.15);

        // 3.1 rad is just under 180°, so only a near-full ring takes the wavy-rim path with 40
        // steps. Crescents use 28 steps and thin to zero at both ends.
        boolean sweep = half > 3.1; // full ring: sinusoidal rim thickness
        int nomSubs = sweep ? 40 : 28;
        // Steps are spaced over nomSubs, but only the first subs are built, so the arc grows from
        // one end. With 28 steps and startFrac 0.5, subs = 14.
        int subs = Math.max(1, Math.round(nomSubs * startFrac));
        Random dust = new Random(seed * 3571L);

        Vec3 prevIn = null, prevMid = null, prevOut = null, prevTip = null;
        float prevAlpha = 0;
        Vec3[] prevCore = new Vec3[3];
        for (int s = 0; s <= subs; s++) {
            double ft = s / (double) nomSubs;
            double ang = dir * (-half + 2.0 * half * ft);
            // The crescent profile sin(πft)^0.6 is 0 at both ends and 1 at the middle. The ring
            // profile ranges from 0.6 to 1.0 in two full waves.
            double profile = sweep ? 0.8 + 0.2 * Math.sin(Math.PI * 4 * ft) : Math.pow(Math.sin(Math.PI * ft), 0.6);
            double tk = thick * profile;
            Vec3 wp = fw.m_82490_(Math.cos(ang)).m_82549_(side.m_82490_(Math.sin(ang)));
            // Four rows at radiusNow - tk, - 0.45tk, + 0 and + 0.3tk. Each pair of rows from the
            // previous and current step is joined by one quad.
            Vec3 pOuter = center.m_82549_(wp.m_82490_(radiusNow - tk));
            Vec3 pMid = center.m_82549_(wp.m_82490_(radiusNow - tk * 0.45));
            Vec3 pIn = center.m_82549_(wp.m_82490_(radiusNow));
            Vec3 pTip = center.m_82549_(wp.m_82490_(radiusNow + tk * 0.3));
            // Alpha rises from 0.35 at the first step to 1.0 at the newest step, so the leading
            // edge is brightest.
            float a = baseFade * (0.35f + 0.65f * s / (float) subs);

            // The first step only records rows, because a quad needs a previous row.
            if (prevOut != null) {
                // inner fade, bright body, outer halo
                quad(vc, m, prevOut, prevMid, pMid, pOuter,
                        MIST, 0, tint, prevAlpha * 0.35f, tint, a * 0.35f, MIST, 0);
                quad(vc, m, prevMid, prevIn, pIn, pMid,
                        tint, prevAlpha * 0.35f, WHITE, prevAlpha * 0.55f, WHITE, a * 0.55f, tint, a * 0.35f);
                quad(vc, m, prevIn, prevTip, pTip, pIn,
                        PALE, prevAlpha * 0.3f, MIST, 0, MIST, 0, PALE, a * 0.3f);
            }

            // 3 cascading bright filaments lagging the leading edge, ripped by a traveling wobble
            for (int cf = 0; cf < 3; cf++) {
                double lag = 0.08 * (cf + 1);
                // Filament cf starts once ft passes 0.08·(cf+1)·startFrac, so it trails behind. A
                // null point breaks the line, since a segment is drawn only when both ends exist.
                Vec3 core = ft <= lag * startFrac + 1.0e-6 ? null : center.m_82549_(wp.m_82490_(radiusNow
                        - tk * (0.2 + 0.25 * cf) + Math.sin(ft * 9 + cf * 2 + age * 0.3) * tk * 0.08));
                if (core != null && prevCore[cf] != null) {
                    line(vc, m, prevCore[cf], core, tk * 0.035, WHITE, prevAlpha * 0.75f, a * 0.75f, camPos);
                }
                prevCore[cf] = core;
            }

            // rising smoke wisps detaching from behind the blade, growing and drifting
            double d1 = dust.nextDouble(), d2 = dust.nextDouble(), d3 = dust.nextDouble();
            // Wisps appear at steps 1, 4, 7 and so on, and are skipped where the band is thin
            // (profile ≤ 0.2).
            if (s % 3 == 1 && profile > 0.2) {
                Vec3 q = center.m_82549_(wp.m_82490_(radiusNow - tk * (0.2 + d1 * 0.7) + age * 0.02 * radius))
                        .m_82520_(0, age * 0.015 * (0.5 + d2), 0);
                puff(vc, m, q, tk * (0.45 + d3 * 0.5) * (1 + age / (double) life * 0.5), camRight, camUp, a * 0.3f, PALE);
            }
            prevOut = pOuter;
            prevMid = pMid;
            prevIn = pIn;
            prevTip = pTip;
            prevAlpha = a;
        }
    }

    /** CLOUD: expanding cloud of camera-facing soft puffs. */
    static void cloud(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera camera) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 camRight = vec(camera.m_252775_());
        Vec3 camUp = vec(camera.m_253028_());
        double radius = p[3];
        // At least 6 puffs. p[5] above 0.5 flattens the vertical spread.
        int puffs = Math.max(6, (int) p[4]);
        boolean flat = p[5] > 0.5;
        Random dust = new Random((long) p[6] * 17L);
        float tn = age / (float) life;
        // Ease-out that reaches full size at tn ≈ 0.45. For example, tn 0.2 gives x = 0.44 and
        // grow = 1 - 0.56² ≈ 0.69.
        double grow = 1 - Math.pow(1 - Math.min(1, tn * 2.2), 2); // fast expansion
        // Fades in to full by tn = 0.125, holds until 0.35, then falls linearly to 0 at tn = 1.
        float fade = tn < 0.35f ? Math.min(1, tn * 8) : 1 - (tn - 0.35f) / 0.65f;
        for (int i = 0; i < puffs; i++) {
            // The square root spreads the puffs evenly over the disc, not bunched at the centre.
            // Each puff takes five draws in a fixed order, so changing the draws moves every later
            // puff.
            double a = dust.nextDouble() * Math.PI * 2, d = Math.sqrt(dust.nextDouble());
            double vy = (dust.nextDouble() - (flat ? 0.1 : 0.4)) * (flat ? 0.35 : 0.9);
            double ph = dust.nextDouble(), drift = dust.nextDouble();
            Vec3 pos = center.m_82520_(Math.cos(a) * d * radius * (0.35 + 0.65 * grow), vy * radius + tn * 0.4 * drift,
                    Math.sin(a) * d * radius * (0.35 + 0.65 * grow));
            double pr = radius * (0.22 + 0.25 * ph) * (0.7 + 0.5 * grow);
            puff(vc, m, pos, pr, camRight, camUp, fade * 0.32f, (i % 4 == 0) ? MINT : PALE);
        }
    }

    /** LANCE: a cone of cells narrowing toward the tip, with edge lines, a base ring and a soft puff. */
    static void lance(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera camera) {
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 delta = new Vec3(p[0], p[1], p[2]);
        // delta (p[0..2]) gives both the direction and the full length. A near-zero delta draws
        // nothing.
        double len = delta.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = delta.m_82490_(1 / len);
        double radius = p[3];
        int cells = Math.max(8, (int) p[4]);
        Random dust = new Random((long) p[6] * 89L);
        Vec3 camPos = camera.m_90583_();
            Vec3 camRight = vec(camera.m_252775_());
            Vec3 camUp = vec(camera.m_253028_());
        // The helper axis is switched to world X when dir is nearly vertical, so the cross product
        // never collapses. u and v then span the base disc.
        Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 v = dir.m_82537_(u).m_82541_();
        // the spear strikes forward in the first beat, then holds before dissipating
        float tSlash = Math.min(3f, life * 0.2f);
        double strikeT = Math.min(1f, age / tSlash);
        float fade = age <= tSlash ? 1f : 1f - (age - tSlash) / (float) (life - tSlash);
        double zoom = 1 + age / (double) life * 0.12;

        // two white edge lines from the base rim to the advancing tip
        Vec3 tip = start.m_82549_(delta.m_82490_(strikeT));
        // The edge lines are offset perpendicular to the lance and to the view toward its
        // midpoint, so from any angle they look like the outline of a cone.
        Vec3 shaft = delta.m_82537_(camPos.m_82546_(start.m_82549_(tip).m_82490_(0.5)));
        if (shaft.m_82556_() > 1.0e-10) {
            shaft = shaft.m_82541_();
            line(vc, m, start.m_82549_(shaft.m_82490_(radius * zoom)), tip, radius * 0.04, WHITE, fade * 0.8f, fade, camPos);
            line(vc, m, start.m_82546_(shaft.m_82490_(radius * zoom)), tip, radius * 0.04, WHITE, fade * 0.8f, fade, camPos);
        }
        // base ring, slowly widening over the lifetime
        Vec3 prev = null;
        // 25 points from i = 0 to i = 24, so the last segment closes the ring back at angle 2π.
        for (int i = 0; i <= 24; i++) {
            double a = Math.PI * 2 * i / 24.0;
            Vec3 pp = start.m_82549_(u.m_82490_(Math.cos(a) * radius * zoom)).m_82549_(v.m_82490_(Math.sin(a) * radius * zoom));
            if (prev != null) line(vc, m, prev, pp, radius * 0.035, WHITE, fade * 0.7f, fade * 0.7f, camPos);
            prev = pp;
        }

        // the spearhead: cells pinching from rear width to the forward tip
        for (int c = 0; c < cells; c++) {
            // pow(·, 1.4) pushes cells toward the base, and t stops at 0.92 so none sit right on
            // the tip.
            double t = Math.pow(dust.nextDouble(), 1.4) * 0.92;
            double ca = dust.nextDouble() * Math.PI * 2, cd = Math.sqrt(dust.nextDouble()) * 0.85;
            double cr = dust.nextDouble();
            // The seed is drawn before the strikeT check, so skipped cells still use their draws,
            // and each visible cell keeps its spot and shape while the strike advances.
            long seed = dust.nextLong();
            if (t > strikeT) continue; // only the material the strike has already passed through exists
            // The cone radius shrinks linearly from the full radius at the base to 0 at the tip.
            double rAt = radius * (1 - t) * zoom;
            Vec3 q = start.m_82549_(delta.m_82490_(t)).m_82549_(u.m_82490_(Math.cos(ca) * cd * rAt)).m_82549_(v.m_82490_(Math.sin(ca) * cd * rAt));
            double pr = radius * (0.2 + 0.18 * cr) * (1 - t * 0.6) * zoom;
            cell(vc, m, q, pr, camRight, camUp, fade, seed);
        }
        // soft puff a quarter of the way along the strike
        puff(vc, m, start.m_82549_(delta.m_82490_(0.25 * strikeT)), radius * 1.1, camRight, camUp, fade * 0.25f, PALE);
    }

    /** Camera-facing irregular seven-sided cell with a faint core and bright rim; shape is fixed by the seed. */
    private static void cell(VertexConsumer vc, Matrix4f m, Vec3 pos, double r, Vec3 right, Vec3 up, float fade, long seed) {
        // A fixed seed gives the same outline every frame, so a cell does not flicker.
        Random sr = new Random(seed);
        int points = 7;
        Vec3[] out = new Vec3[points];
        Vec3[] mid = new Vec3[points];
        double baseAng = sr.nextDouble() * Math.PI * 2;
        for (int i = 0; i < points; i++) {
            double ang = baseAng + Math.PI * 2 * i / points;
            // Each vertex radius varies from 0.75r to 1.2r. The inner ring sits at 78% of it.
            double pj = 0.75 + 0.45 * sr.nextDouble();
            Vec3 wp = right.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
            out[i] = pos.m_82549_(wp.m_82490_(r * pj));
            mid[i] = pos.m_82549_(wp.m_82490_(r * pj * 0.78));
        }
        for (int i = 0; i < points; i++) {
            int j = (i + 1) % points;
            // subtle dense core fading to a ragged translucent rim
            quad(vc, m, pos, mid[i], mid[j], mid[j], PALE, fade * 0.08f, MIST, fade * 0.22f, MIST, fade * 0.22f, MIST, fade * 0.22f);
            quad(vc, m, mid[i], out[i], out[j], mid[j], MINT, fade * 0.3f, WHITE, fade * 0.85f, WHITE, fade * 0.85f, MINT, fade * 0.3f);
        }
    }

    /** SCHOOL: spiraling fish silhouettes with tail swim and fluid ribbon trails. */
    static void school(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera camera) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 camPos = camera.m_90583_();
        double radius = p[3];
        double zRange = p[4];
        // At least 4 fish. p[4] sets the vertical spread, biased upward by the -0.3 offset.
        int fish = Math.max(4, (int) p[5]);
        Random dust = new Random((long) p[6] * 61L);
        float tn = age / (float) life;
        // Fades in until tn 0.15, holds, then fades out from 0.6. For example, tn 0.8 gives 1 -
        // 0.2/0.4 = 0.5.
        float fade = tn < 0.15f ? tn / 0.15f : tn > 0.6f ? 1 - (tn - 0.6f) / 0.4f : 1f;
        for (int i = 0; i < fish; i++) {
            double ang0 = dust.nextDouble() * Math.PI * 2;
            double rad = radius * (0.5 + 0.6 * dust.nextDouble());
            double zf = (dust.nextDouble() - 0.3) * zRange;
            double sp = 0.18 + 0.12 * dust.nextDouble();
            double size = dust.nextDouble();
            // Every fifth fish (i = 0, 5, 10, …) circles the other way.
            long sf = i % 5 == 0 ? -1 : 1;
            double ang = ang0 + sf * age * sp;
            double rNow = rad * (0.7 + 0.5 * tn);
            // The heading is the tangent of the orbit, scaled by the swim sign so reversed fish
            // face their travel. It gets a small vertical wobble.
            Vec3 ph = new Vec3(-Math.sin(ang), 0.15 * Math.cos(ang * 2 + i), Math.cos(ang)).m_82490_(sf).m_82541_();
            Vec3 pos = center.m_82520_(Math.cos(ang) * rNow, zf + Math.sin(ang * 2 + i) * 0.3, Math.sin(ang) * rNow);
            double len = radius * (0.12 + 0.08 * size);
            // Body width is taken perpendicular to the heading and the view, like line(). A fish
            // seen nose-on is skipped.
            Vec3 view = ph.m_82537_(camPos.m_82546_(pos));
            if (view.m_82556_() < 1.0e-10) continue;
            view = view.m_82541_();
            // Tail sway is ±12% of the body length. The i phase offset keeps the fish out of sync.
            double sw = Math.sin(age * 1.4 + i) * len * 0.12;
            Vec3 head = pos.m_82549_(ph.m_82490_(len * 0.5));
            Vec3 tailRoot = pos.m_82546_(ph.m_82490_(len * 0.45)).m_82549_(view.m_82490_(sw));
            Vec3 top = pos.m_82549_(view.m_82490_(len * 0.18));
            Vec3 bot = pos.m_82546_(view.m_82490_(len * 0.18));
            quad(vc, m, head, top, tailRoot, bot, WHITE, fade * 0.9f, PALE, fade * 0.6f, MIST, fade * 0.5f, PALE, fade * 0.6f);
            Vec3 fin = tailRoot.m_82546_(ph.m_82490_(len * 0.35)).m_82549_(view.m_82490_(sw * 1.5));
            quad(vc, m, tailRoot, fin.m_82549_(view.m_82490_(len * 0.22)), fin.m_82546_(view.m_82490_(len * 0.22)), tailRoot,
                    PALE, fade * 0.6f, MIST, fade * 0.2f, MIST, fade * 0.2f, PALE, fade * 0.6f);
            Vec3 tstart = tailRoot;
            Vec3 tend = tailRoot.m_82546_(ph.m_82490_(len * 1.8));
            // A ribbon behind the tail, 1.8 body lengths long, fading to alpha 0 at its end.
            line(vc, m, tstart, tend, len * 0.04, PALE, fade * 0.35f, 0, camPos);
        }
    }

    private MistFx() {}
}
