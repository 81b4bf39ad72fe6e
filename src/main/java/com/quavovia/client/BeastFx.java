/*
 * Builds two creature-themed effects from an FxPacket. The first is claw, a two-layer blade laid
 * along an arc with teeth, ink edges and scratch lines. The second is bite, two arched rows of
 * teeth that close on a point, followed by a flash. Both read the packet's position, its parameter
 * array p, the current age and the total life; claw uses p[0..6] and bite uses only p[3] as its
 * size. Some quads are written directly into the given VertexConsumer through FxRenderer.quad,
 * while solid-colour shapes are appended to FxRenderer.OVERLAY_QUADS for FxRenderer to draw. The
 * random numbers in claw are seeded from the packet, so a given packet rebuilds the same jagged
 * shape on every call.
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
 * 야수형 이펙트 빌더.
 *
 *   claw = 호(arc)를 따라 면이 깔리고 양끝이 가늘어지는 두 겹 칼날 + 톱니/검은 선화.
 *   bite = 위·아래 이빨이 서로 물어오는 턱 + 접촉 순간 플래시.
 */
final class BeastFx {

    // ---------- 공용 팔레트 (r,g,b 0..1) ----------
    static final float[] WHITE = {1f, 1f, 1f};
    static final float[] STEEL = {0.86f, 0.90f, 0.98f};
    static final float[] GREY = {0.45f, 0.50f, 0.60f};
    static final float[] CYAN = {0.40f, 0.85f, 1.00f};
    static final float[] INK = {0.04f, 0.05f, 0.10f};
    static final float[] GUM = {0.35f, 0.02f, 0.04f}; // 잇몸 — 칼날보다 어둡게

    // ---------- 프리미티브 ----------
    private static Vec3 vec(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    /**
     * Passes straight through to FxRenderer.quad, where each corner carries its own colour and
     * alpha; the blade faces use this to fade from grey to steel across their width.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float[] ca, float aa, float[] cb, float ab, float[] cc, float ac,
                             float[] cd, float ad) {
        FxRenderer.quad(vc, m, a, b, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    /** 단색 quad 를 FxRenderer 의 오버레이 목록에 넣는다. */
    private static void overlay(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col, float alpha) {
        // Nothing is drawn here: the quad only joins the shared FxRenderer list and is drawn when
        // FxRenderer processes that list.
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(a, b, c, d, col, alpha));
    }

    /** a→b 선분 — 카메라를 향해 반폭 w 만큼 벌린 얇은 quad. */
    private static void line(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, double w,
                             float[] col, float aa, float ab, Vec3 camPos) {
        // The side vector is the cross product of the segment direction and the direction from a
        // to the camera, so the strip lies across the view and keeps a visible width from most
        // angles.
        Vec3 s = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        // When the camera lies on the line through a and b, the cross product is near zero and
        // cannot be normalised, so the segment is skipped.
        if (s.m_82556_() < 1e-10) return;
        s = s.m_82541_().m_82490_(w);
        // The corners are a−s, a+s, b+s and b−s, with alpha aa at the a end and ab at the b end;
        // passing ab = 0 fades the line out toward b.
        quad(vc, m, a.m_82546_(s), a.m_82549_(s), b.m_82549_(s), b.m_82546_(s),
                col, aa, col, aa, col, ab, col, ab);
    }

    /**
     * yaw/pitch(도) 로 만든 단위 프레임 {정면, 오른쪽, 위}. 정면이 수직에 가까워
     * 외적이 축퇴하면 yaw 기준 수평 벡터로 폴백한다.
     */
    private static Vec3[] frame(double yawDeg, double pitchDeg) {
        double yaw = Math.toRadians(yawDeg);
        double pitch = Math.toRadians(pitchDeg);
        // Forward vector from yaw and pitch: yaw 0 with pitch 0 gives (0,0,1), and pitch 90 gives
        // roughly (0,-1,0), pointing straight down.
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 r = f.m_82537_(new Vec3(0, 1, 0));
        // Near ±90 pitch the cross product with world up vanishes; the fallback equals what the
        // cross gives at zero pitch, for example (-1,0,0) for yaw 0.
        if (r.m_82556_() < 1.0e-6) r = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        r = r.m_82541_();
        // Up is right × forward; with f=(0,0,1) and r=(-1,0,0) this gives (0,1,0).
        return new Vec3[]{f, r, r.m_82537_(f).m_82541_()};
    }

    // =====================================================================
    // 칼날 — 호(arc) 따라 면이 가늘어지는 실루엣.
    // p = {yaw, pitch, roll, 반경, 두께, 반각(도), ±시드(부호=회전 방향)}
    // =====================================================================
    static void claw(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        double sway = Math.toRadians(p[2]);
        double radius = p[3], width = p[4];
        // The half-angle is capped at 180°, so the arc never spans more than one full turn.
        double half = Math.toRadians(Math.min(180, p[5]));
        float sign = p[6] < 0 ? -1f : 1f;
        // The sign of p[6] picks the sweep direction and its magnitude, truncated to a long, seeds
        // the random shape.
        long worldSeed = (long) Math.abs(p[6]);

        Vec3[] fr = frame(p[0], p[1]);
        Vec3 f = fr[0];
        // The arc lies in the plane of f and s; roll tilts s from the right vector (roll 0) toward
        // the up vector (roll 90).
        Vec3 s = fr[1].m_82490_(Math.cos(sway)).m_82549_(fr[2].m_82490_(Math.sin(sway)));
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 camPos = cam.m_90583_();
        float[] tint = FxRenderer.rgb(fx.color());

        // The reveal phase lasts min(2, life/4) ticks; for life 20 the arc traces in over ticks
        // 0–2, then dissolve falls linearly from 1 at age 2 to 0 at age 20.
        float reveal = Math.min(2.0f, life * 0.25f);
        float trace = Math.min(1f, age / reveal);
        float dissolve = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);

        // 거의 한 바퀴(풀 스윙)면 세그먼트를 촘촘하게.
        boolean full = half > 3.1;
        int n = full ? 36 : 22;
        // The number of drawn steps grows with trace and is at least 1; for example n 22 with
        // trace 0.5 gives 11.
        int segs = Math.max(1, Math.round(n * trace));

        for (int layer = 0; layer < 2; layer++) { // 0=바깥 칼날 1=안쪽 칼날
            // Each layer gets its own deterministic random stream, so the inner blade is not a
            // copy of the outer one.
            Random rnd = new Random(worldSeed * 7907L + layer * 31);
            // The radius grows by 6% over the life, and the inner layer sits 1.25 widths closer to
            // the centre.
            double rr = radius * (1 + 0.06 * age / life) - layer * width * 1.25;
            double bw = width * (layer == 0 ? 1.0 : 0.8);

            Vec3 pIn = null, pOut = null, pTooth = null;
            float aPrev = 0f;
            for (int i = 0; i <= segs; i++) {
                // t is divided by n rather than segs, so a partial reveal draws only the leading
                // part of the arc instead of squeezing the whole arc into fewer steps.
                double t = i / (double) n;
                double th = sign * (-half + 2 * half * t);
                // The square root of sin(πt) tapers the width to zero at both ends; t=0.5 gives 1
                // and t=0.04 gives about 0.35.
                double prof = full ? 0.85 : Math.pow(Math.sin(Math.PI * t), 0.5);
                // Three random draws are made per step in a fixed order; changing their number or
                // order changes every later tooth and scratch.
                double rough = 0.65 + 0.6 * rnd.nextDouble();
                double tl = rnd.nextDouble(), sc = rnd.nextDouble();
                double w = bw * prof * rough;
                Vec3 radial = f.m_82490_(Math.cos(th)).m_82549_(s.m_82490_(Math.sin(th)));
                // The tangent is the derivative of radial times sign, so it points along the sweep
                // in either direction.
                Vec3 tangent = f.m_82490_(-Math.sin(th)).m_82549_(s.m_82490_(Math.cos(th))).m_82490_(sign);
                Vec3 in = c.m_82549_(radial.m_82490_(rr - w));
                Vec3 out = c.m_82549_(radial.m_82490_(rr));
                // Each tooth sticks out past the outer edge by 0.35–1.05 of the local width and
                // leans back half a width against the sweep.
                Vec3 tooth = out.m_82549_(radial.m_82490_(w * (0.35 + 0.7 * tl)))
                        .m_82546_(tangent.m_82490_(w * 0.5));
                // Alpha ramps from 0.5 at the start of the arc to 1 at the current tip, scaled by
                // dissolve; segs is at least 1, so there is no division by zero.
                float alpha = dissolve * (0.5f + 0.5f * i / segs);

                // The first point only sets the previous-edge values, so each quad spans two
                // neighbouring steps.
                if (pIn != null) {
                    quad(vc, m, pIn, pOut, out, in, GREY, aPrev * 0.45f, STEEL, aPrev * 0.95f,
                            STEEL, alpha * 0.95f, GREY, alpha * 0.45f);
                    // Even steps add a triangle tooth (the out corner is repeated) with a thin ink
                    // outline; odd steps add an ink strip along the outer edge instead.
                    if (i % 2 == 0) {
                        // 톱니 + 검은 선화
                        quad(vc, m, pOut, tooth, out, out, tint, aPrev * 0.9f, WHITE, alpha,
                                tint, alpha * 0.9f, tint, alpha * 0.9f);
                        overlay(pOut, tooth, tooth.m_82549_(radial.m_82490_(w * 0.06)),
                                pOut.m_82549_(radial.m_82490_(w * 0.04)), INK, alpha * 0.55f);
                    } else {
                        overlay(pOut, out, out.m_82549_(radial.m_82490_(w * 0.07)),
                                pOut.m_82549_(radial.m_82490_(w * 0.07)), INK, alpha * 0.5f);
                    }
                    // Only steps whose random draw exceeds 0.45 get a white scratch line, which
                    // trails backward along the tangent and fades to zero alpha.
                    if (sc > 0.45) { // 면 위의 흰 긁힘 선 (호 접선 방향)
                        Vec3 s0 = c.m_82549_(radial.m_82490_(rr - w * (0.3 + 0.4 * sc)));
                        Vec3 s1 = s0.m_82546_(tangent.m_82490_(w * (1.2 + 1.5 * sc)));
                        line(vc, m, s0, s1, w * 0.04, WHITE, alpha * 0.8f, 0f, camPos);
                    }
                }
                pIn = in;
                pOut = out;
                pTooth = tooth;
                aPrev = alpha;
            }
        }
    }

    // =====================================================================
    // 물림 — 위턱/아래턱이 벌어진 상태에서 닫힘. 이빨은 검은 윤곽 위에 흰 이빨을 겹친다.
    // =====================================================================
    static void bite(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera camera) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        // The negated left vector gives the camera's right, so the jaws are built in the screen
        // plane and face the viewer.
        Vec3 x = vec(camera.m_252775_()).m_82490_(-1); // 카메라 오른쪽
        Vec3 y = vec(camera.m_253028_());              // 위 (up)
        double size = p[3];
        float t = age / life;
        // Closing eases in quadratically over the first 30% of life; t=0.15 gives 0.5², which is
        // 0.25.
        double close = Math.min(1.0, t / 0.3);
        close *= close;
        // The gap is 0.82·size when fully open and −0.08·size when shut, so the closed jaws
        // overlap slightly.
        double gap = size * (0.9 * (1.0 - close) - 0.08); // 양턱 사이 벌어짐
        // Full opacity until 55% of life, then a linear fade to zero at t=1.
        float fade = t < 0.55f ? 1f : 1f - (t - 0.55f) / 0.45f;
        // Horizontal shake at 4% of size, applied only between 30% and 50% of life, just after the
        // jaws close.
        double shake = (t > 0.3 && t < 0.5) ? Math.sin(age * 9f) * size * 0.04 : 0;
        int teeth = 7;

        for (int jaw = 0; jaw < 2; jaw++) {
            // s is +1 for the upper jaw and −1 for the lower, which mirrors the same shape across
            // the centre.
            double s = jaw == 0 ? 1.0 : -1.0;

            // 잇몸 — 아치를 따라 어두운 띠
            Vec3 g0 = null;
            for (int i = 0; i <= 12; i++) {
                // Thirteen points run from u=−1.1 to 1.1; the arch rises by 0.28·u²·size toward
                // the ends, and each band is 0.12·size thick, facing away from the centre.
                double u = -1.1 + 2.2 * i / 12.0;
                Vec3 g = c.m_82549_(x.m_82490_(u * size + shake))
                        .m_82549_(y.m_82490_(s * (gap / 2.0 + size * 0.28 * u * u + size * 0.1)));
                if (g0 != null) {
                    overlay(g0, g, g.m_82549_(y.m_82490_(s * size * 0.12)),
                            g0.m_82549_(y.m_82490_(s * size * 0.12)), GUM, fade * 0.85f);
                }
                g0 = g;
            }
            // 이빨 — 양쪽 두 번째 이빨(송곳니)은 1.35배, 바깥쪽일수록 짧게
            for (int k = 0; k < teeth; k++) {
                // Seven teeth sit at u = −0.9 … 0.9 in steps of 0.3, on the same arch as the gum.
                double u = -0.9 + 1.8 * k / (teeth - 1);
                double base = s * (gap / 2.0 + size * 0.28 * u * u + size * 0.1);
                // Length shrinks with |u|, and k=1 and k=5 are 1.35× longer; u=−0.6 gives
                // (0.42−0.108)·1.35 ≈ 0.42·size.
                double len = size * (0.42 - 0.18 * Math.abs(u))
                        * (k == 1 || k == teeth - 2 ? 1.35 : 1.0);
                double bw = size * 0.12;
                Vec3 b0 = c.m_82549_(x.m_82490_((u - 0.13) * size + shake)).m_82549_(y.m_82490_(base));
                Vec3 b1 = c.m_82549_(x.m_82490_((u + 0.13) * size + shake)).m_82549_(y.m_82490_(base));
                // The tip points toward the opposite jaw.
                Vec3 tip = c.m_82549_(x.m_82490_(u * size + shake)).m_82549_(y.m_82490_(base - s * len));
                // The ink outline is wider by a quarter of the base width on each side and longer
                // by 0.05·size, and it is queued before the white tooth of the same shape.
                Vec3 o0 = b0.m_82549_(x.m_82490_(-bw * 0.25));
                Vec3 o1 = b1.m_82549_(x.m_82490_(bw * 0.25));
                Vec3 ot = tip.m_82549_(y.m_82490_(-s * size * 0.05));
                overlay(o0, o1, ot, ot, INK, fade); // 검은 윤곽
                overlay(b0, b1, tip, tip, WHITE, fade);
            }
        }

        // 접촉 플래시 — 가로로 긴 마름모 (0.25~0.6 구간, 0.35 에서 최대)
        if (t > 0.25f && t < 0.6f) {
            // Peaks at 1 at t=0.35 and reaches 0 at t=0.6, but is already 0.6 at t=0.25, so the
            // flash appears abruptly.
            float k = 1f - Math.abs(t - 0.35f) / 0.25f;
            Vec3 l = x.m_82490_(size * 1.3), u = y.m_82490_(size * 0.35);
            // Diamond corners are left, top, right and bottom; the horizontal tips are white at
            // alpha k and the vertical tips cyan at alpha 0.
            quad(vc, m, c.m_82546_(l), c.m_82549_(u), c.m_82549_(l), c.m_82546_(u),
                    WHITE, k, CYAN, 0f, WHITE, k, CYAN, 0f);
        }
    }

    private BeastFx() {}
}
