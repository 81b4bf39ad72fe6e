/*
 * Draws a family of world-space spell effects as flat painted geometry: a circling blood ribbon
 * storm, a goldfish, water needles, a water orb, a tentacle, a fish swarm, sound rings, a wooden
 * dragon, a gust, a ground compass and a shock burst. Each effect method takes an FxPacket with
 * its age and life, reads its shape settings from fx.p() and the packet position, and derives
 * progress from age over life to grow, move and fade the shape. It then emits triangles, quads and
 * lines through DemonFx primitives. Each effect rebuilds a Random seeded from p[6] on every call,
 * so its random layout stays identical from frame to frame. The private helpers at the top build
 * circles, fans, camera-facing strips and Bézier points for the effects, and the only shared state
 * is the static colour arrays.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Holds only static members; the private constructor at the end keeps it from being instantiated.
 */
final class DemonFx2 {

    /**
     * Colour triples with components in 0..1. Every draw call below takes one of these arrays
     * together with a separate alpha value.
     */
    static final float[] GOLD_ORANGE = { 1.0f, 0.52f, 0.14f };
    static final float[] FIN = { 1.0f, 0.78f, 0.55f };
    static final float[] PALE = { 0.97f, 0.97f, 0.98f };
    static final float[] PUPIL = { 0.04f, 0.04f, 0.06f };
    static final float[] WATER = { 0.72f, 0.88f, 1.0f };
    static final float[] WATER_EDGE = { 0.85f, 0.95f, 1.0f };

    // ── 几何积木 ──────────────────────────────────────────────
    private static void inkCircle(Vec3 c, Vec3 e1, Vec3 e2, double r, double w,
                                  float[] col, float a, Vec3 camPos, int seg) {
        // prev is null on the first pass, so that pass only records the start point. The loop runs
        // up to seg inclusive, so the last point lands at 2π on top of the first and closes the
        // ring; seg = 10 gives 11 points and 10 line pieces.
        Vec3 prev = null;
        for (int i = 0; i <= seg; i++) {
            double ang = 2 * Math.PI * i / seg;
            // The point lies on a circle of radius r in the plane spanned by e1 and e2. It is a
            // true circle only when e1 and e2 are perpendicular unit vectors; otherwise the
            // outline is an ellipse.
            Vec3 pt = c.m_82549_(e1.m_82490_(Math.cos(ang) * r)).m_82549_(e2.m_82490_(Math.sin(ang) * r));
            if (prev != null) DemonFx.inkLine(prev, pt, w, col, a, camPos);
            prev = pt;
        }
    }

    private static void disc(Vec3 c, Vec3 right, Vec3 up, double r,
                             float[] col, float a, int seg) {
        // Builds a filled fan of seg triangles around c. Each slice computes both of its edge
        // angles itself, so unlike inkCircle the loop needs no extra closing iteration.
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            Vec3 p0 = c.m_82549_(right.m_82490_(Math.cos(a0) * r)).m_82549_(up.m_82490_(Math.sin(a0) * r));
            Vec3 p1 = c.m_82549_(right.m_82490_(Math.cos(a1) * r)).m_82549_(up.m_82490_(Math.sin(a1) * r));
            DemonFx.tri(c, p0, p1, col, a);
        }
    }

    // 沿 a→b 做朝向摄像机的面片（两端半宽 wa / wb）
    private static void band(Vec3 a, Vec3 b, double wa, double wb,
                             float[] col, float alpha, Vec3 camPos) {
        // s is the cross product of the segment with the line from a to the camera, so it runs
        // across the segment as seen on screen. Offsetting by ±wa at a and ±wb at b gives a strip
        // facing the camera, where wa and wb are half-widths.
        Vec3 s = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        // s vanishes when the segment points straight at the camera or a equals b. In that case
        // there is no sideways direction to widen along, so the segment is drawn as nothing.
        if (s.m_82556_() < 1.0e-12) return;
        s = s.m_82541_();
        DemonFx.overlay(a.m_82546_(s.m_82490_(wa)), a.m_82549_(s.m_82490_(wa)),
                b.m_82549_(s.m_82490_(wb)), b.m_82546_(s.m_82490_(wb)), col, alpha);
    }

    // 二次贝塞尔
    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, double t) {
        // Quadratic Bézier with weights u², 2ut and t². For example, t = 0.5 gives 0.25·a + 0.5·b
        // + 0.25·c, and t = 0 or t = 1 returns a or c exactly.
        double u = 1 - t;
        return a.m_82490_(u * u).m_82549_(b.m_82490_(2 * u * t)).m_82549_(c.m_82490_(t * t));
    }

    // 跟随实体：idPlusOne > 0 时取该实体插值位置（上移 1 格），否则用包坐标
    private static Vec3 anchor(FxPacket fx, float idPlusOne, float partial) {
        // The entity id travels as id + 1, so 0 means that no entity is followed. The 0.5
        // threshold and the rounding absorb float error; for example, 42.0 gives Math.round(42.0)
        // − 1 = 41.
        if (idPlusOne > 0.5f) {
            Minecraft mc = Minecraft.m_91087_();
            // When the level is absent or the id finds no entity, the method falls through to the
            // fixed packet coordinates below.
            if (mc.f_91073_ != null) {
                Entity e = mc.f_91073_.m_6815_(Math.round(idPlusOne) - 1);
                if (e != null) return e.m_20318_(partial).m_82520_(0, 1.0, 0);
            }
        }
        return new Vec3(fx.x(), fx.y(), fx.z());
    }

    // ── 血暴（朱红缎带环绕 + 地面血震环）─────────────
    // 主体：n 条沿随机倾斜平面旋转的朱红缎带（实体面 + 外缘辉光 + 中心脊 + 褶皱墨线）。
    // 地面：随 spin 旋转的朱红扇面 + 环线。
    static void bloodStorm(VertexConsumer vc, Matrix4f m, FxPacket fx,
                           float age, int life, Camera cam, float partial) {
        float[] p = fx.p();
        // When an entity is followed, the +1 added by anchor and this −1 cancel, so the storm
        // centres on the entity's interpolated position. With packet coordinates, the centre sits
        // one block below fx.y().
        Vec3 c = anchor(fx, p[0], partial).m_82492_(0, 1.0, 0);
        double R = p[3], H = p[4];
        // p[5] is truncated to an int, and at least one ribbon is always drawn.
        int n = Math.max(1, (int) p[5]);
        // p[2] acts as degrees of turn per unit of age; for example, p[2] = 6 at age 30 gives 180°
        // of spin.
        double spin = Math.toRadians(p[2]) * age;
        float t = age / life;
        // Fade-in uses smooth(age / 4.0), whose argument reaches 1 at age 4. Fade-out is left to
        // DemonFx.fadeOut at threshold 0.7.
        float fade = (float) DemonFx.smooth(age / 4.0) * DemonFx.fadeOut(t, 0.7f);
        // The seed is fixed per packet, so each ribbon draws the same random values on every
        // frame. Adding, removing or reordering rnd calls below changes every later ribbon's
        // shape.
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        for (int k = 0; k < n; k++) {
            // The ribbon radius lies in [0.5R, 1.05R) and its height above the centre in [0.15H,
            // 0.85H).
            double rr = R * (0.5 + rnd.nextDouble() * 0.55);
            double h = H * (0.15 + rnd.nextDouble() * 0.7);
            double tilt = Math.toRadians(15 + rnd.nextDouble() * 60);
            double az = rnd.nextDouble() * Math.PI * 2 + spin;
            // Each ribbon spins by itself at 9–19 degrees per age unit, in a random direction, on
            // top of the shared spin.
            double own = Math.toRadians((rnd.nextBoolean() ? 1 : -1)
                    * (9 + rnd.nextDouble() * 10)) * age;          // 每只缎带自转
            // The arc covers 110°–220° of its ring, starting at a random angle that advances with
            // the ribbon's own spin.
            double span = Math.toRadians(110 + rnd.nextDouble() * 110);
            double start = rnd.nextDouble() * Math.PI * 2 + own;
            // 极轴 + 环平面基
            Vec3 axisH = new Vec3(Math.cos(az), 0, Math.sin(az));
            // This unit normal is tipped from vertical by tilt toward the horizontal azimuth az,
            // with components (sin tilt·cos az, cos tilt, sin tilt·sin az).
            Vec3 normal = new Vec3(0, Math.cos(tilt), 0).m_82549_(axisH.m_82490_(Math.sin(tilt)));
            // e1 and e2 form an orthonormal basis of the ring plane. e1 comes from crossing the
            // normal with +Z, and the fallback covers a normal parallel to Z, where that cross
            // product is zero.
            Vec3 e1 = normal.m_82537_(new Vec3(0, 0, 1));
            if (e1.m_82556_() < 1.0e-6) e1 = new Vec3(1, 0, 0);
            e1 = e1.m_82541_();
            Vec3 e2 = normal.m_82537_(e1).m_82541_();
            Vec3 cc = c.m_82520_(0, h, 0);
            // The half-width is 6–11% of R.
            double width = R * (0.06 + rnd.nextDouble() * 0.05); // 缎带半宽
            int seg = 16;
            Vec3 pO = null, pI = null, pM = null;
            // Seventeen points give sixteen ribbon pieces. Each piece is drawn from the previous
            // point set (pO, pI, pM) to the current one.
            for (int i = 0; i <= seg; i++) {
                double tt = (double) i / seg;
                double a = start + span * tt;
                Vec3 dir = e1.m_82490_(Math.cos(a)).m_82549_(e2.m_82490_(Math.sin(a)));
                // The half-width profile starts at 0 and swells; at tt = 0.5 it is
                // width·sin(0.575π)·1.0 ≈ 0.97·width. Once tt reaches 1/1.15 ≈ 0.87, min clamps
                // the sine at π, so the tail end tapers to zero width.
                double w = width * Math.sin(Math.PI * Math.min(1.0, tt * 1.15)) * (0.6 + 0.8 * tt);
                Vec3 o = cc.m_82549_(dir.m_82490_(rr + w));   // 外缘
                Vec3 in = cc.m_82549_(dir.m_82490_(rr - w));  // 内缘
                Vec3 mid = cc.m_82549_(dir.m_82490_(rr));     // 中心脊
                // Skipped on i = 0, when there is no previous cross-section to connect to yet.
                if (pO != null) {
                    // 主实体缎带（四角同色同透明度）
                    DemonFx.q(vc, m, pI, pO, o, in,
                            DemonFx2.RED_HOT, fade * 0.75f, DemonFx2.RED_HOT, fade * 0.75f,
                            DemonFx2.RED_HOT, fade * 0.75f, DemonFx2.RED_HOT, fade * 0.75f);
                    // 外缘辉光
                    DemonFx.glowLine(vc, m, pO, o, width * 0.8, DemonFx2.RED_HOT,
                            fade * 0.35f, fade * 0.35f, camPos);
                    // 中心脊高光
                    DemonFx.glowLine(vc, m, pM, mid, width * 0.25, DemonFx2.RED_CORE,
                            fade * 0.7f, fade * 0.7f, camPos);
                    // 缎带褶皱暗线（每 4 段空一段）
                    if (i % 4 != 0) DemonFx.inkLine(pM.m_82549_(pO).m_82490_(0.5), mid.m_82549_(o).m_82490_(0.5),
                            width * 0.18, DemonFx.BLOOD_DARK, fade * 0.8f, camPos);
                }
                // The current edges are stored as the starting edges of the next piece.
                pO = o; pI = in; pM = mid;
            }
        }
        // 地面血震：旋转朱红扇面 + 环线
        int seg = 28;
        // The ground ring sits 0.05 above the storm centre.
        Vec3 g = c.m_82520_(0, 0.05, 0);
        for (int i = 0; i < seg; i++) {
            // The ground fan turns at 0.3 times the ribbon spin, with 28 slices of the full circle
            // of radius R.
            double a0 = 2 * Math.PI * i / seg + spin * 0.3;
            double a1 = 2 * Math.PI * (i + 1) / seg + spin * 0.3;
            Vec3 q0 = g.m_82520_(Math.cos(a0) * R, 0, Math.sin(a0) * R);
            Vec3 q1 = g.m_82520_(Math.cos(a1) * R, 0, Math.sin(a1) * R);
            // Passing q1 twice turns the quad into a triangle fan slice. The centre corner gets
            // alpha fade·0.25 and the rim corners get 0, so the fill fades outward.
            DemonFx.q(vc, m, g, q0, q1, q1,
                    DemonFx2.RED_HOT, fade * 0.25f, DemonFx2.RED_HOT, 0, DemonFx2.RED_HOT, 0,
                    DemonFx2.RED_HOT, 0);
            DemonFx.glowLine(vc, m, q0, q1, R * 0.015, DemonFx2.RED_HOT, fade * 0.5f,
                    fade * 0.5f, camPos);
        }
    }
    /**
     * Declared after bloodStorm, which uses them; static fields can be referenced from any method
     * body regardless of their textual order.
     */
    static final float[] RED_HOT = { 1.0f, 0.16f, 0.10f };
    static final float[] RED_CORE = { 1.0f, 0.55f, 0.42f };

    // ── 金鱼（金橙）─────────────────
    // 躯干 + 3 鳍 + 两只眼（眼白/瞳）+ 体侧辉光。
    static void goldfish(VertexConsumer vc, Matrix4f m, FxPacket fx,
                         float age, int life, Camera cam) {
        float[] p = fx.p();
        // The size p[3] ramps in with smooth(age / 3) and shrinks through the last 15% of life.
        // For example, at age/life = 0.925 the shrink argument is 0.5.
        double S = p[3] * DemonFx.smooth(age / 3.0) * (1.0 - DemonFx.smooth((age / life - 0.85) / 0.15));
        // Nothing is drawn once the fish has shrunk below 0.01.
        if (S <= 0.01) return;
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        Vec3 right = DemonFx.vec(cam.m_252775_()).m_82490_(-1);
        Vec3 up = DemonFx.vec(cam.m_253028_());
        // 金鱼朝向：水平前向 = yaw
        double yaw = Math.toRadians(p[0]);
        // Horizontal forward vector from the yaw in p[0], in degrees; yaw 0 gives (0, 0, 1).
        Vec3 fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        // The sprite is flat on screen, so the head is placed on the side of the screen the
        // forward vector leans toward. A dot product of exactly 0 counts as facing right.
        double face = (fwd.m_82526_(right) >= 0) ? 1 : -1; // 头朝前向在屏幕上的一侧
        // x is the screen axis pointing toward the head; all body parts are laid out along x and
        // up.
        Vec3 x = right.m_82490_(face);
        // The fish bobs ±0.12 vertically with a random phase. This rnd draw must stay first so the
        // bob phase keeps the same value across frames.
        Vec3 c = new Vec3(fx.x(), fx.y() + 0.12 * Math.sin(age * 0.3 + rnd.nextDouble() * 6), fx.z());
        // 鳍（3 片）
        for (int f = -1; f <= 1; f++) {
            // f = −1, 0 and 1 fan the three fins downward, level and upward, with a per-fin phase
            // offset in the sway.
            double sway = Math.sin(age * 0.5 + f) * 0.25;
            // The fin root sits 0.45S behind the body centre, at the tail edge of the 0.5S-wide
            // body.
            Vec3 root = c.m_82546_(x.m_82490_(S * 0.45));
            Vec3 tip = root.m_82546_(x.m_82490_(S * 0.75)).m_82549_(up.m_82490_(S * (f * 0.45 + sway)));
            // The second fin corner is shorter (0.55S back) and 0.25S lower than the tip, giving
            // each fin a thin swept shape.
            Vec3 tip2 = root.m_82546_(x.m_82490_(S * 0.55)).m_82549_(up.m_82490_(S * (f * 0.45 + sway - 0.25)));
            DemonFx.tri(root, tip, tip2, DemonFx2.FIN, 0.7f);
            DemonFx.inkLine(root, tip, S * 0.02, DemonFx2.GOLD_ORANGE, 0.8f, camPos);
        }
        // 躯干：填充 + 墨轮廓
        int seg = 14;
        // The body is an ellipse with half-axes 0.5S along x and 0.4S along up, split into 14
        // slices.
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            Vec3 q0 = c.m_82549_(x.m_82490_(Math.cos(a0) * S * 0.5)).m_82549_(up.m_82490_(Math.sin(a0) * S * 0.4));
            Vec3 q1 = c.m_82549_(x.m_82490_(Math.cos(a1) * S * 0.5)).m_82549_(up.m_82490_(Math.sin(a1) * S * 0.4));
            // Slices with sin(a0) < −0.35 are painted pale as a belly. With 14 slices these are i
            // = 8..13, so 6 slices are pale and 8 are gold.
            DemonFx.tri(c, q0, q1, Math.sin(a0) < -0.35 ? DemonFx2.PALE : DemonFx2.GOLD_ORANGE, 0.97f);
            DemonFx.inkLine(q0, q1, S * 0.025, DemonFx2.PUPIL, 0.85f, camPos);
        }
        // 眼（头部上侧）
        for (int e = 0; e < 2; e++) {
            // Two eyes sit near the head end, at 0.22S and 0.34S along x, the second one slightly
            // higher.
            Vec3 ec = c.m_82549_(x.m_82490_(S * (0.22 + e * 0.12))).m_82549_(up.m_82490_(S * (0.34 + e * 0.04)));
            disc(ec, right, up, S * 0.17, DemonFx2.PALE, 0.98f, 10);
            inkCircle(ec, right, up, S * 0.17, S * 0.02, DemonFx2.PUPIL, 0.9f, camPos, 10);
            // The pupil is shifted 0.05S toward the head, so the fish appears to look forward.
            disc(ec.m_82549_(x.m_82490_(S * 0.05)), right, up, S * 0.07, DemonFx2.PUPIL, 1.0f, 8);
        }
        // 体侧一抹金色辉光
        DemonFx.glowLine(vc, m, c.m_82546_(x.m_82490_(S * 0.5)), c.m_82549_(x.m_82490_(S * 0.5)), S * 0.5,
                DemonFx2.GOLD_ORANGE, 0.12f, 0.12f, camPos);
    }

    // ── 水针（直线刺入 + 残针停驻 + 水尾迹）────
    static void needles(VertexConsumer vc, Matrix4f m, FxPacket fx,
                        float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        // The first three values of p form the flight vector; its length is the needle range.
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double len = d.m_82553_();
        // A near-zero flight vector has no direction, so nothing is drawn.
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        Vec3[] pp = DemonFx.perp(dir);
        int n = Math.max(1, (int) p[4]);
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        for (int i = 0; i < n; i++) {
            double ang = rnd.nextDouble() * Math.PI * 2;
            double off = rnd.nextDouble() * p[3];
            // Tilts each needle off dir by a random offset of up to p[3] in the perpendicular
            // plane, then renormalizes. An offset of 1 tilts it 45°.
            Vec3 nd = dir.m_82549_(pp[0].m_82490_(Math.cos(ang) * off)).m_82549_(pp[1].m_82490_(Math.sin(ang) * off)).m_82541_();
            // All three rnd draws for a needle happen before either continue below, so skipping
            // one needle never shifts the random values of the next.
            double delay = rnd.nextDouble() * life * 0.35;
            // Each needle starts after a delay of up to 0.35·life and flies for 0.45·life. The
            // last one can finish its t = 1.15 linger by about 0.87·life.
            double t = (age - delay) / (life * 0.45);
            if (t <= 0) continue;
            if (t > 1.15) continue;   // 飞出 t≈1 后停驻成残针，t>1.15 结束
            double dist = len * Math.min(1.0, t);   // 到达后卡在终点（最大射程）
            Vec3 tip = a.m_82549_(nd.m_82490_(dist));
            // The tail trails 0.7 behind the tip and is clamped to the launch point early in
            // flight.
            Vec3 tail = a.m_82549_(nd.m_82490_(Math.max(0, dist - 0.7)));
            // Opacity stays full until arrival, then falls linearly to 0 at t = 1.15; for example,
            // t = 1.075 gives an alpha of 0.5.
            float al = (t > 1.0) ? (float) (1.0 - (t - 1.0) / 0.15) : 1.0f; // 停驻后才淡出
            // 针身：白核细线 + 水蓝拖影辉光
            DemonFx.glowLine(vc, m, tail, tip, 0.02, DemonFx2.PALE, al * 0.4f, al, camPos);
            // The water trail runs from 2.2 behind the tip up to the tail, also clamped at the
            // launch point.
            DemonFx.glowLine(vc, m, a.m_82549_(nd.m_82490_(Math.max(0, dist - 2.2))), tail,
                    0.03, DemonFx2.WATER, 0f, al * 0.25f, camPos);
            DemonFx.inkLine(tail, tip, 0.012, DemonFx2.PUPIL, al * 0.7f, camPos);
        }
    }

    // ── 水球（波动轮廓 + 高光珠 + 命中溅射）──────────
    static void waterOrb(VertexConsumer vc, Matrix4f m, FxPacket fx,
                         float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 right = DemonFx.vec(cam.m_252775_()).m_82490_(-1);
        Vec3 up = DemonFx.vec(cam.m_253028_());
        Vec3 camPos = cam.m_90583_();
        Random rnd = new Random((long) p[6]);
        // Progress t drives the split between the orb body and its splash below.
        float t = age / life;
        // The orb radius grows from the set size p[3] with smooth(age / 4).
        double R = p[3] * DemonFx.smooth(age / 4.0);
        // In the last 15% of life the orb body is not drawn at all; only the splash droplets are
        // drawn, and the method returns.
        if (t > 0.85) {   // 命中溅射
            double k = (t - 0.85) / 0.15;
            for (int i = 0; i < 18; i++) {
                double a = rnd.nextDouble() * Math.PI * 2, s = 0.1 + rnd.nextDouble() * 0.12;
                Vec3 dd = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
                // With splash progress k from 0 to 1, droplets spread from radius p[3] to 2.2·p[3]
                // and drop by 0.8k²; k = 0.5 gives radius 1.6·p[3] and a drop of 0.2.
                Vec3 at = c.m_82549_(dd.m_82490_(p[3] * (1 + 1.2 * k))).m_82520_(0, -k * k * 0.8, 0);
                disc(at, right, up, s, DemonFx2.WATER_EDGE, (float) (1 - k) * 0.85f, 6);
            }
            return;
        }
        int seg = 32;
        // A random phase keeps separate orbs from wobbling in step.
        double ph = rnd.nextDouble() * 6;
        Vec3 prev = null;
        for (int i = 0; i <= seg; i++) {
            double a = 2 * Math.PI * i / seg;
            // Two travelling ripples with 5 and 9 lobes move the rim radius by at most ±10% of R.
            double rr = R * (1 + 0.06 * Math.sin(a * 5 + age * 0.35 + ph)
                    + 0.04 * Math.sin(a * 9 - age * 0.5));
            Vec3 pt = c.m_82549_(right.m_82490_(Math.cos(a) * rr)).m_82549_(up.m_82490_(Math.sin(a) * rr));
            if (prev != null) {
                DemonFx.tri(c, prev, pt, DemonFx2.WATER, 0.32f);
                DemonFx.inkLine(prev, pt, R * 0.03, DemonFx2.PUPIL, 0.75f, camPos);
                // 边缘辉光：水蓝 + 每 3 段一颗高光珠
                DemonFx.glowLine(vc, m, prev, pt, R * 0.06, DemonFx2.WATER_EDGE, 0.55f, 0.55f, camPos);
                // Combined with prev != null, this places beads at i = 3, 6, …, 30, for 10 beads
                // around the rim.
                if (i % 3 == 0) {
                    double s = R * (0.07 + 0.05 * Math.sin(age * 0.4 + i));
                    disc(pt, right, up, s, DemonFx2.WATER_EDGE, 0.8f, 6);
                    inkCircle(pt, right, up, s, R * 0.015, DemonFx2.PUPIL, 0.6f, camPos, 6);
                }
            }
            prev = pt;
        }
        // 左上高光
        Vec3 hl = c.m_82549_(right.m_82490_(-R * 0.45)).m_82549_(up.m_82490_(R * 0.5));
        DemonFx.glowLine(vc, m, hl, hl.m_82549_(right.m_82490_(R * 0.25)).m_82549_(up.m_82490_(R * 0.1)),
                R * 0.05, DemonFx2.PALE, 0.8f, 0.3f, camPos);
    }

    // ── 触手（锥形触须 + 尖端卷曲 + 吸盘细节）────────
    static void tentacle(VertexConsumer vc, Matrix4f m, FxPacket fx,
                         float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 base = new Vec3(fx.x(), fx.y(), fx.z());
        // The tip target is the base offset by the first three values of p; p[3] is the base
        // thickness T and p[4] the curl strength.
        Vec3 tipT = base.m_82520_(p[0], p[1], p[2]);
        double T = p[3], curl = p[4];
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        // head is the fraction of the curve drawn. It grows over max(2, 0.3·life) age and shrinks
        // again in the last 20% of life, so the tentacle reaches out and then retracts.
        double head = DemonFx.smooth(age / Math.max(2.0, life * 0.3)) * (1.0 - DemonFx.smooth((t - 0.8) / 0.2));
        if (head <= 0.02) return;
        // 控制点（中段拱起）
        double h = base.m_82554_(tipT);
        // The control point is raised by 0.95 of the base-to-tip distance and pulled 15% toward
        // the tip, which makes the curve arch upward.
        Vec3 ctrl = base.m_82520_(0, h * 0.95, 0).m_82549_(tipT.m_82546_(base).m_82490_(0.15));
        // The side sway is scaled by sin(π·s) below, so it is zero at the base and at the full
        // tip.
        double wob = Math.sin(age * 0.35 + rnd.nextDouble() * 6) * T * 0.4;
        Vec3[] side = DemonFx.perp(tipT.m_82546_(base).m_82541_());
        int n = 22;
        Vec3 prev = null;
        double prevW = 0;
        for (int i = 0; i <= n; i++) {
            // s only runs to head, not to 1, so while the tentacle is growing the drawn curve
            // stops short of tipT.
            double s = head * i / n;
            Vec3 pt = bezier(base, ctrl, tipT, s).m_82549_(side[0].m_82490_(wob * Math.sin(Math.PI * s)));
            // The curl applies only past 70% of the curve. At s = 1 its angle reaches 1.6π with
            // full strength k = 1, which only happens once head reaches 1.
            if (s > 0.7) { // 尖端卷曲
                double k = (s - 0.7) / 0.3;
                double a = k * Math.PI * 1.6;
                pt = pt.m_82549_(side[0].m_82490_(Math.sin(a) * curl * T * k))
                        .m_82520_(0, (1 - Math.cos(a)) * curl * T * 0.5 * k, 0);
            }
            // The half-width falls linearly from T at the base to 0.2T at s = 1.
            double w = T * (1.0 - 0.8 * s); // 底大尖细
            if (prev != null) {
                band(prev, pt, prevW, w, DemonFx2.OCTO, 0.97f, camPos);          // 主体
                band(prev, pt, prevW * 0.35, w * 0.35, DemonFx2.OCTO_SHADE, 0.5f, camPos); // 自阴影
                // 边缘墨线
                Vec3 sv = pt.m_82546_(prev).m_82537_(camPos.m_82546_(pt));
                if (sv.m_82556_() > 1.0e-10) {
                    sv = sv.m_82541_();
                    DemonFx.inkLine(prev.m_82549_(sv.m_82490_(prevW)), pt.m_82549_(sv.m_82490_(w)), T * 0.05, DemonFx2.PUPIL, 0.85f, camPos);
                    DemonFx.inkLine(prev.m_82546_(sv.m_82490_(prevW)), pt.m_82546_(sv.m_82490_(w)), T * 0.05, DemonFx2.PUPIL, 0.85f, camPos);
                    // 吸盘：节点处发白小圆片
                    if (i % 2 == 0 && i < n) {
                        // Each sucker sits on one side, at 0.45 of the local half-width. Its disc
                        // lies in the plane of sv and the segment direction, with radius 0.32·w.
                        Vec3 sc = pt.m_82549_(sv.m_82490_(w * 0.45));
                        Vec3 ax = pt.m_82546_(prev).m_82541_();
                        double r = w * 0.32;
                        disc(sc, sv, ax, r, DemonFx2.PALE, 0.97f, 8);
                        inkCircle(sc, sv, ax, r, T * 0.03, DemonFx2.PUPIL, 0.85f, camPos, 8);
                        inkCircle(sc, sv, ax, r * 0.45, T * 0.02, DemonFx2.OCTO_SHADE, 0.8f, camPos, 6);
                    }
                }
            }
            prev = pt; prevW = w;
        }
    }
    static final float[] OCTO = { 0.94f, 0.86f, 0.85f };       // 触手肌理：偏白淡粉
    static final float[] OCTO_SHADE = { 0.80f, 0.66f, 0.66f }; // 触须自阴影

    // ── 鱼群（细长白身 + 墨缘 + 尾鳍 + 水尾迹）──────────────────
    static void fishSwarm(VertexConsumer vc, Matrix4f m, FxPacket fx,
                          float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double len = d.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        Vec3[] pp = DemonFx.perp(dir);
        // The swarm size comes from p[4], truncated and at least 1; p[3] is the lateral spread.
        int n = Math.max(1, (int) p[4]);
        double spread = p[3];
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        for (int i = 0; i < n; i++) {
            // Every rnd draw for a fish happens before the time check, so the random sequence
            // stays aligned whether or not a fish is visible.
            double delay = rnd.nextDouble() * life * 0.4;
            double ox = (rnd.nextDouble() - 0.5) * spread;
            double oy = (rnd.nextDouble() - 0.5) * spread * 0.6;
            double wph = rnd.nextDouble() * 6;
            double size = 0.28 + rnd.nextDouble() * 0.18;
            // Each fish waits up to 0.4·life, then travels the whole flight vector d over
            // 0.55·life.
            double t = (age - delay) / (life * 0.55);
            if (t <= 0 || t >= 1) continue;
            // The envelope peaks mid-flight and reaches 0 at t = 0.625, staying 0 afterward.
            // Lateral offsets therefore swell to 1.3 times the rolled offset and settle back to
            // 0.3 times it as the fish near the target.
            double env = Math.sin(Math.PI * Math.min(1, t * 1.6));
            Vec3 pos = a.m_82549_(d.m_82490_(t))
                    .m_82549_(pp[0].m_82490_(ox * (0.3 + env) + Math.sin(t * 9 + wph) * 0.25))
                    .m_82549_(pp[1].m_82490_(oy * (0.3 + env) + Math.cos(t * 7 + wph) * 0.15));
            // The heading wiggle uses cos with the same frequency and phase as the sin sway above,
            // so the body turns in step with its sideways motion.
            Vec3 vel = dir.m_82549_(pp[0].m_82490_(Math.cos(t * 9 + wph) * 0.35)).m_82541_();
            Vec3 headP = pos.m_82549_(vel.m_82490_(size * 0.6));
            Vec3 tailP = pos.m_82546_(vel.m_82490_(size * 0.6));
            Vec3 sv = vel.m_82537_(camPos.m_82546_(pos));
            // The fish is skipped when its heading points straight at the camera, which leaves no
            // sideways direction.
            if (sv.m_82556_() < 1.0e-10) continue;
            sv = sv.m_82541_().m_82490_(size * 0.22);
            // Opacity ramps over the first and last sixth of flight and is full between t ≈ 0.17
            // and 0.83.
            float al = (float) Math.min(1, Math.min(t * 6, (1 - t) * 6));
            // 细长菱形身：尾 → 上边 → 头 → 下边
            DemonFx.overlay(tailP, pos.m_82549_(sv), headP, pos.m_82546_(sv),
                    DemonFx2.PALE, al * 0.95f);
            // 墨缘（尾→上边、上边→头、头→下边）
            DemonFx.inkLine(tailP, pos.m_82549_(sv), size * 0.04, DemonFx2.PUPIL, al * 0.8f, camPos);
            DemonFx.inkLine(pos.m_82549_(sv), headP, size * 0.04, DemonFx2.PUPIL, al * 0.8f, camPos);
            DemonFx.inkLine(headP, pos.m_82546_(sv), size * 0.04, DemonFx2.PUPIL, al * 0.8f, camPos);
            // 尾分叉（尾端向后分 V）
            Vec3 tt = tailP.m_82546_(vel.m_82490_(size * 0.35));
            DemonFx.tri(tailP, tt.m_82549_(sv.m_82490_(1.2)), tt.m_82546_(sv.m_82490_(1.2)),
                    DemonFx2.PALE, al * 0.9f);
            // 身后微弱水尾迹
            DemonFx.glowLine(vc, m, tailP.m_82546_(vel.m_82490_(size * 1.5)), tailP,
                    size * 0.08, DemonFx2.WATER, 0f, al * 0.35f, camPos);
        }
    }

    // ── 音环（沿前向推进并扩张的环 + 散点四角星）──
    static void rings(VertexConsumer vc, Matrix4f m, FxPacket fx,
                      float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        // fr[0] serves as the travel direction, and fr[1] and fr[2] span the plane each ring is
        // drawn in.
        Vec3[] fr = DemonFx.frame(p[0], p[1]);
        Vec3 f = fr[0], r = fr[1], u = fr[2];
        double L = p[3], R0 = p[4];
        int n = Math.max(1, (int) p[5]);
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        for (int k = 0; k < n; k++) {
            // Ring k starts after k·0.45·life/n and lives 0.55·life. For example, n = 3 and life =
            // 40 start the rings at age 0, 6 and 12, each lasting 22.
            double t = (age - k * (life * 0.45 / n)) / (life * 0.55);
            if (t <= 0 || t >= 1) continue;
            Vec3 c = a.m_82549_(f.m_82490_(L * t));
            // Each ring widens from 0.6·R0 to 1.3·R0 while its centre moves the distance L along
            // f.
            double rr = R0 * (0.6 + 0.7 * t);
            // Opacity is full until t = 0.6 and then falls linearly to 0 at t = 1.
            float al = (float) Math.min(1, (1 - t) * 2.5);
            // The ring's half-thickness is 9% of its current radius.
            double w = rr * 0.09;
            int seg = 26;
            Vec3 prevO = null, prevI = null;
            for (int i = 0; i <= seg; i++) {
                double ang = 2 * Math.PI * i / seg;
                Vec3 dd = r.m_82490_(Math.cos(ang)).m_82549_(u.m_82490_(Math.sin(ang)));
                Vec3 o = c.m_82549_(dd.m_82490_(rr + w)), in = c.m_82549_(dd.m_82490_(rr - w));
                if (prevO != null) {
                    DemonFx.overlay(prevI, prevO, o, in, DemonFx2.SOUND, al * 0.9f);
                    DemonFx.inkLine(prevO, o, w * 0.22, DemonFx2.PUPIL, al * 0.85f, camPos);
                    DemonFx.inkLine(prevI, in, w * 0.22, DemonFx2.PUPIL, al * 0.85f, camPos);
                    DemonFx.glowLine(vc, m, prevO, o, w * 1.4, DemonFx2.SOUND, al * 0.25f, al * 0.25f, camPos);
                }
                prevO = o; prevI = in;
            }
        }
        // 散点四角星
        Vec3 right = DemonFx.vec(cam.m_252775_()).m_82490_(-1);
        Vec3 upv = DemonFx.vec(cam.m_253028_());
        for (int s = 0; s < 4; s++) {
            // The four stars use fixed random positions along the path and appear at ts·0.6·life,
            // each one visible for 6 age units while its alpha falls linearly from 1 to 0.
            double ts = 0.15 + rnd.nextDouble() * 0.7;
            double ro = rnd.nextDouble(), uo = rnd.nextDouble(), rs = rnd.nextDouble();
            double appear = ts * life * 0.6;
            if (age < appear || age > appear + 6) continue;
            // Stars scatter ±1.5·R0 along r and ±R0 along u around the path point at L·ts.
            Vec3 c = a.m_82549_(f.m_82490_(L * ts)).m_82549_(r.m_82490_((ro - 0.5) * R0 * 3))
                    .m_82549_(u.m_82490_((uo - 0.5) * R0 * 2));
            double sz = R0 * (0.6 + rs * 0.6);
            float al = 1.0f - (float) (age - appear) / 6;
            for (int arm = 0; arm < 4; arm++) {
                // The four arms are 90° apart, rotated 0.3 rad, in the camera's screen plane.
                double ang = arm * Math.PI / 2 + 0.3;
                Vec3 dd = right.m_82490_(Math.cos(ang)).m_82549_(upv.m_82490_(Math.sin(ang)));
                Vec3 sd = right.m_82490_(-Math.sin(ang)).m_82549_(upv.m_82490_(Math.cos(ang)));
                Vec3 tip = c.m_82549_(dd.m_82490_(sz));
                // Each arm is a thin triangle with a base 0.24·sz wide at the star centre and a
                // tip sz out.
                DemonFx.tri(c.m_82549_(sd.m_82490_(sz * 0.12)), c.m_82546_(sd.m_82490_(sz * 0.12)), tip,
                        DemonFx2.PALE, al);
                DemonFx.inkLine(c.m_82549_(sd.m_82490_(sz * 0.12)), tip, sz * 0.03, DemonFx2.PUPIL, al * 0.9f, camPos);
                DemonFx.inkLine(c.m_82546_(sd.m_82490_(sz * 0.12)), tip, sz * 0.03, DemonFx2.PUPIL, al * 0.9f, camPos);
            }
        }
    }
    /**
     * Colour used for the sound rings.
     */
    static final float[] SOUND = { 0.92f, 0.95f, 1.0f };

    // ── 木龙 ──────────────────────────────────
    // 木色龙身沿高拱弧线升起，到位后沉回地面。
    // 龙身（向头变细）+ 龙口（上下颚张合 + 尖牙）+ 眼 + 角。
    static final float[] WOOD = { 0.52f, 0.37f, 0.22f };       // 龙身木色
    /**
     * Used for the lighter belly strip on the dragon body, for its horns, and nowhere else in this
     * class.
     */
    static final float[] WOOD_LIGHT = { 0.74f, 0.58f, 0.40f }; // 龙腹高光
    /**
     * Dark wood tone used for outlines, scale marks, the gust's ink lines and its leaves.
     */
    static final float[] WOOD_DARK = { 0.26f, 0.17f, 0.09f };  // 纹路/轮廓

    /**
     * The dragon body follows a Bézier arch from the packet position to the target offset by the
     * first three values of p. Its thickness is p[3] and its sway amplitude p[4]. The head is
     * built from the last body point and the last segment direction.
     */
    static void woodDragon(VertexConsumer vc, Matrix4f m, FxPacket fx,
                           float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 base = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 target = base.m_82520_(p[0], p[1], p[2]);
        double T = p[3];
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        // 先沿弧升出到位；生命末 20% 沉回
        double head = DemonFx.smooth(age / Math.max(2.0, life * 0.35));
        double sink = DemonFx.smooth((t - 0.8) / 0.2);
        // Nothing is drawn while less than 2% of the body would be visible.
        if (head * (1 - sink) <= 0.02) return;
        // 控制点：高拱弧
        double h = base.m_82554_(target);
        // The control point stands directly above the base at 1.1 times the distance plus 2, so
        // the arch is taller than the tentacle's.
        Vec3 ctrl = base.m_82520_(0, h * 1.1 + 2.0, 0);
        Vec3[] side = DemonFx.perp(target.m_82546_(base).m_82541_());
        double sway = p[4] * Math.sin(age * 0.2 + rnd.nextDouble() * 6);
        // 按弧绘制，向头变细
        int n = 20;
        Vec3 prev = null, prevDir = null;
        double prevW = 0;
        // At full sink the drawn end shrinks to 10% of head, pulling the body back toward the
        // base; the early return above covers the rest.
        double sEnd = head * (1 - sink * 0.9); // 沉入时龙身从头端回缩
        for (int i = 0; i <= n; i++) {
            double s = sEnd * i / n;
            Vec3 pt = bezier(base, ctrl, target, s).m_82549_(side[0].m_82490_(sway * Math.sin(Math.PI * s)));
            // The half-width is 1.15T at the tail and 0.70T at s = 1.
            double w = T * (1.15 - 0.45 * s); // 尾大头小（头端 ~T*0.7）
            if (prev != null) {
                band(prev, pt, prevW, w, DemonFx2.WOOD, 0.98f, camPos);
                band(prev, pt, prevW * 0.4, w * 0.4, DemonFx2.WOOD_LIGHT, 0.7f, camPos); // 龙腹
                Vec3 sv = pt.m_82546_(prev).m_82537_(camPos.m_82546_(pt));
                if (sv.m_82556_() > 1.0e-10) {
                    sv = sv.m_82541_();
                    DemonFx.inkLine(prev.m_82549_(sv.m_82490_(prevW)), pt.m_82549_(sv.m_82490_(w)), T * 0.06, DemonFx2.WOOD_DARK, 0.95f, camPos);
                    DemonFx.inkLine(prev.m_82546_(sv.m_82490_(prevW)), pt.m_82546_(sv.m_82490_(w)), T * 0.06, DemonFx2.WOOD_DARK, 0.95f, camPos);
                    // 龙鳞横纹
                    if (i % 2 == 0) {
                        DemonFx.inkLine(pt.m_82549_(sv.m_82490_(w * 0.8)), pt.m_82546_(sv.m_82490_(w * 0.3)), T * 0.04, DemonFx2.WOOD_DARK, 0.7f, camPos);
                    }
                }
                // The last segment direction is kept so the head can align with the body's end.
                prevDir = pt.m_82546_(prev).m_82541_();
            }
            prev = pt; prevW = w;
        }
        if (prev != null && prevDir != null) {
            Vec3 sv = prevDir.m_82537_(camPos.m_82546_(prev));
            // The head is skipped when the last segment points straight at the camera.
            if (sv.m_82556_() < 1.0e-10) return;
            sv = sv.m_82541_();
            double hs = T * 1.6; // 龙头尺寸
            // 龙口：两个楔形（上下颚），张开度随 age 摆动 → 咬合感
            double open = 0.5 + 0.35 * Math.sin(age * 0.6);
            // The upper jaw tip reaches 1.4·hs ahead and the lower one 1.3·hs, both spread apart
            // by the opening.
            Vec3 jawTipU = prev.m_82549_(prevDir.m_82490_(hs * 1.4)).m_82549_(sv.m_82490_(hs * 0.5 * open));
            Vec3 jawTipL = prev.m_82549_(prevDir.m_82490_(hs * 1.3)).m_82546_(sv.m_82490_(hs * 0.5 * open));
            Vec3 back = prev.m_82546_(prevDir.m_82490_(hs * 0.2));
            // 上下颚（木色楔形 + 外缘墨线）
            DemonFx.tri(back.m_82549_(sv.m_82490_(hs * 0.7)), back, jawTipU, DemonFx2.WOOD, 0.98f);
            DemonFx.tri(back.m_82546_(sv.m_82490_(hs * 0.7)), back, jawTipL, DemonFx2.WOOD, 0.98f);
            DemonFx.inkLine(back.m_82549_(sv.m_82490_(hs * 0.7)), jawTipU, T * 0.07, DemonFx2.WOOD_DARK, 0.95f, camPos);
            DemonFx.inkLine(back.m_82546_(sv.m_82490_(hs * 0.7)), jawTipL, T * 0.07, DemonFx2.WOOD_DARK, 0.95f, camPos);
            // 利齿（上下颚内缘尖牙）
            for (int k = 1; k <= 3; k++) {
                Vec3 tu = back.m_82549_(jawTipU.m_82546_(back).m_82490_(k / 4.0));
                Vec3 tl = back.m_82549_(jawTipL.m_82546_(back).m_82490_(k / 4.0));
                DemonFx.tri(tu, tu.m_82549_(prevDir.m_82490_(hs * 0.12)), tu.m_82546_(sv.m_82490_(hs * 0.18)), DemonFx2.PALE, 0.98f);
                DemonFx.tri(tl, tl.m_82549_(prevDir.m_82490_(hs * 0.12)), tl.m_82549_(sv.m_82490_(hs * 0.18)), DemonFx2.PALE, 0.98f);
            }
            // 眼 + 角
            Vec3 eye = back.m_82549_(prevDir.m_82490_(hs * 0.3)).m_82549_(sv.m_82490_(hs * 0.62));
            // up2 is perpendicular to both the sideways axis and the head direction, and gives the
            // horns a slight lift out of the head plane.
            Vec3 up2 = sv.m_82537_(prevDir).m_82541_();
            disc(eye, sv, prevDir, hs * 0.14, DemonFx2.PALE, 0.98f, 8);
            disc(eye, sv, prevDir, hs * 0.06, DemonFx2.PUPIL, 1.0f, 6);
            for (int hn = 0; hn < 2; hn++) { // 龙角
                Vec3 hb = back.m_82549_(sv.m_82490_(hs * (0.55 + hn * 0.15)));
                DemonFx.tri(hb, hb.m_82549_(prevDir.m_82490_(hs * 0.25)), hb.m_82546_(prevDir.m_82490_(hs * 0.6)).m_82549_(sv.m_82490_(hs * 0.6)).m_82549_(up2.m_82490_(hs * 0.1)),
                        DemonFx2.WOOD_LIGHT, 0.95f);
            }
        }
    }

    // ── 疾风（螺旋风线 + 飞舞叶片）──
    static void gust(VertexConsumer vc, Matrix4f m, FxPacket fx,
                     float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double len = d.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1.0 / len);
        Vec3[] pp = DemonFx.perp(dir);
        double R = p[3];
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        // The drawn section of the path runs from back to front, as fractions of d. front leads
        // until t = 0.6, and back starts chasing at t = 0.45, so the streak shoots out and then
        // its rear catches up.
        double front = DemonFx.smooth(t / 0.6);
        double back = DemonFx.smooth((t - 0.45) / 0.55);
        float fade = DemonFx.fadeOut(t, 0.6f);
        // 螺旋风线
        for (int sTr = 0; sTr < 5; sTr++) {
            // Five strands are spaced 72° apart.
            double ph = sTr * Math.PI * 2 / 5;
            int n = 30;
            Vec3 prev = null;
            for (int i = 0; i <= n; i++) {
                double s = back + (front - back) * i / n;
                // The strand radius widens from 0.35R at the origin to R at the end of the path,
                // with 12 radians of twist over the full length.
                double rr = R * (0.35 + 0.65 * s);
                double ang = ph + s * 12.0 + age * 0.6;
                Vec3 pt = a.m_82549_(d.m_82490_(s)).m_82549_(pp[0].m_82490_(Math.cos(ang) * rr)).m_82549_(pp[1].m_82490_(Math.sin(ang) * rr));
                if (prev != null) {
                    DemonFx.glowLine(vc, m, prev, pt, R * 0.09, DemonFx2.WIND, fade * 0.35f, fade * 0.35f, camPos);
                    // Only every third strand piece, from i = 3, gets an ink line.
                    if (i % 3 == 0) DemonFx.inkLine(prev, pt, R * 0.015, DemonFx2.WOOD_DARK, fade * 0.35f, camPos);
                }
                prev = pt;
            }
        }
        // 飞舞叶片（细菱形）
        for (int k = 0; k < 14; k++) {
            // Leaves are placed randomly within the current visible section, with four rnd draws
            // per leaf in a fixed order.
            double s = back + (front - back) * rnd.nextDouble();
            double ang = rnd.nextDouble() * 6.28 + age * 0.7;
            // The leaf orbit radius grows with s, so leaves farther along the path spread wider.
            double rr = R * (0.3 + rnd.nextDouble() * 0.8) * (0.4 + s);
            Vec3 c = a.m_82549_(d.m_82490_(s)).m_82549_(pp[0].m_82490_(Math.cos(ang) * rr)).m_82549_(pp[1].m_82490_(Math.sin(ang) * rr));
            double sz = 0.08 + rnd.nextDouble() * 0.12;
            Vec3 x = pp[0].m_82490_(Math.cos(age * 0.9 + k) * sz);
            Vec3 y = pp[1].m_82490_(Math.sin(age * 0.9 + k) * sz).m_82549_(dir.m_82490_(sz));
            // Each leaf is a diamond whose width axis spins with age, and whose length axis also
            // leans along dir.
            DemonFx.overlay(c.m_82546_(x), c.m_82549_(y), c.m_82549_(x), c.m_82546_(y), DemonFx2.WOOD_DARK, fade * 0.9f);
        }
    }
    static final float[] WIND = { 0.86f, 0.94f, 0.92f };

    // ── 罗盘阵（地面同心圆 + 放射辐条 + 倒刺 + 端头小环 + 上浮光粒）────────
    static final float[] AKAZA_CYAN = { 0.45f, 0.90f, 1.0f };
    static final float[] AKAZA_PALE = { 0.85f, 0.97f, 1.0f };

    static void compass(VertexConsumer vc, Matrix4f m, FxPacket fx,
                        float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y() + 0.04, fx.z());
        // 半径随时间张开
        double R = p[3] * DemonFx.smooth(age / 5.0);
        int n = Math.max(4, (int) p[4]);
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        float fade = DemonFx.fadeOut(t, 0.75f);
        // The compass turns 0.004 rad per age unit, so a full turn takes about 1571.
        double rot = age * 0.004;
        Vec3 f = new Vec3(1, 0, 0), r = new Vec3(0, 0, 1); // 占位，下面用水平基
        // 中心两个同心圆
        for (int ring = 0; ring < 2; ring++) {
            // Two inner rings at 0.13R and 0.09R; the outer one meets the spoke starts below.
            double rr = R * (ring == 0 ? 0.13 : 0.09);
            int seg = 24;
            Vec3 prev = null;
            for (int i = 0; i <= seg; i++) {
                double a = 2 * Math.PI * i / seg;
                Vec3 pt = c.m_82520_(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                if (prev != null) {
                    // Each ring piece is drawn twice: a thin pale core and a wider faint cyan
                    // halo.
                    DemonFx.glowLine(vc, m, prev, pt, R * 0.012, DemonFx2.AKAZA_PALE, fade, fade, camPos);
                    DemonFx.glowLine(vc, m, prev, pt, R * 0.035, DemonFx2.AKAZA_CYAN, fade * 0.3f, fade * 0.3f, camPos);
                }
                prev = pt;
            }
        }
        // 放射辐条（n 条，缓慢旋转）
        for (int k = 0; k < n; k++) {
            double a = rot + 2 * Math.PI * k / n;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            // This is dir turned 90° in the horizontal plane.
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_); // 径向方向的水平垂线
            Vec3 from = c.m_82549_(dir.m_82490_(R * 0.13)), to = c.m_82549_(dir.m_82490_(R));
            // 辐条直线
            DemonFx.glowLine(vc, m, from, to, R * 0.012, DemonFx2.AKAZA_PALE, fade, fade * 0.8f, camPos);
            DemonFx.glowLine(vc, m, from, to, R * 0.04, DemonFx2.AKAZA_CYAN, fade * 0.3f, fade * 0.15f, camPos); // 描边
            // 辐条上的倒刺（两处，向外斜出）
            for (double at : new double[]{ 0.45, 0.72 }) {
                Vec3 b = c.m_82549_(dir.m_82490_(R * at));
                // Barb length shrinks farther out: 0.104R at 0.45R and 0.0608R at 0.72R.
                double bl = R * 0.16 * (1.1 - at);
                for (int sgn = -1; sgn <= 1; sgn += 2) {
                    // Each barb leans outward by 0.7 of its length and sideways by its full
                    // length, with one barb to each side.
                    Vec3 tip = b.m_82549_(dir.m_82490_(bl * 0.7)).m_82549_(side.m_82490_(sgn * bl));
                    DemonFx.glowLine(vc, m, b, tip, R * 0.009, DemonFx2.AKAZA_PALE, fade * 0.9f, fade * 0.6f, camPos);
                }
            }
            // 辐条末端：小六边形环（白），内嵌青十字
            double hr = R * 0.07;
            // The hexagon centre sits hr beyond the spoke end. Its vertex at angle a + π is
            // exactly hr back along dir, so one corner touches the spoke tip.
            Vec3 hc = to.m_82549_(dir.m_82490_(hr));
            Vec3 prev = null;
            for (int i = 0; i <= 6; i++) {
                double ha = a + 2 * Math.PI * i / 6;
                Vec3 pt = hc.m_82520_(Math.cos(ha) * hr, 0, Math.sin(ha) * hr);
                if (prev != null) DemonFx.glowLine(vc, m, prev, pt, R * 0.008, DemonFx2.AKAZA_PALE, fade, fade, camPos);
                prev = pt;
            }
            // The cross inside the hexagon has a sideways arm of ±0.5hr and a radial arm of
            // ±0.4hr.
            DemonFx.glowLine(vc, m, hc.m_82546_(side.m_82490_(hr * 0.5)), hc.m_82549_(side.m_82490_(hr * 0.5)), R * 0.006, DemonFx2.AKAZA_CYAN, fade, fade, camPos);
            DemonFx.glowLine(vc, m, hc.m_82546_(dir.m_82490_(hr * 0.4)), hc.m_82549_(dir.m_82490_(hr * 0.4)), R * 0.006, DemonFx2.AKAZA_CYAN, fade, fade, camPos);
        }
        // 中心附近上浮光粒
        for (int i = 0; i < 14; i++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            // Taking the square root of the random value spreads the particles evenly by area
            // within 0.45R.
            double d = Math.sqrt(rnd.nextDouble()) * R * 0.45;
            double ph = rnd.nextDouble() * life;
            // Each particle repeats a 14-unit rise with a random phase. k runs from 0 to 1 and
            // then wraps.
            double k = ((age + ph) % 14.0) / 14.0;  // 粒子上浮循环
            Vec3 b = c.m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
            double h = 1.0 + rnd.nextDouble() * 2.2;
            // sin(π·k) is 0 at both ends of the cycle, so the wrap from the top back to the ground
            // is invisible.
            float al = (float) (Math.sin(Math.PI * k) * 0.6) * fade;
            // The streak moves from [0, 0.5h] at k = 0 to [0.5h, h] at k = 1.
            DemonFx.glowLine(vc, m, b.m_82520_(0, h * k * 0.5, 0), b.m_82520_(0, h * (0.5 + k * 0.5), 0),
                    0.03 + rnd.nextDouble() * 0.04, DemonFx2.AKAZA_PALE, 0f, al, camPos);
        }
    }

    // ── 冲击（属性色辉盘 + 白尖锥 + 尘块）────────────────────────
    static void shock(VertexConsumer vc, Matrix4f m, FxPacket fx,
                      float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        double S = p[3];
        // At least 6 spikes are drawn; the spike count comes from p[4] and the size from p[3].
        int n = Math.max(6, (int) p[4]);
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        Vec3 right = DemonFx.vec(cam.m_252775_()).m_82490_(-1);
        Vec3 up = DemonFx.vec(cam.m_253028_());
        float[] tint = FxRenderer.rgb(fx.color()); // 属性色
        float t = age / life;
        // The burst grows from 0.4 to 1 of full size with smooth(age / 2.5).
        double grow = 0.4 + 0.6 * DemonFx.smooth(age / 2.5);
        float fade = DemonFx.fadeOut(t, 0.45f);
        // 属性色辉盘（中心实、边缘透明）
        double spin = rnd.nextDouble() * 6;
        int seg = 16;
        for (int i = 0; i < seg; i++) {
            double a0 = 2 * Math.PI * i / seg, a1 = 2 * Math.PI * (i + 1) / seg;
            Vec3 q0 = c.m_82549_(right.m_82490_(Math.cos(a0) * S * 0.55 * grow)).m_82549_(up.m_82490_(Math.sin(a0) * S * 0.55 * grow));
            Vec3 q1 = c.m_82549_(right.m_82490_(Math.cos(a1) * S * 0.55 * grow)).m_82549_(up.m_82490_(Math.sin(a1) * S * 0.55 * grow));
            // As in the blood storm's ground fan, the repeated q1 makes each slice a triangle,
            // solid at the centre (fade·0.8) and clear at the rim.
            DemonFx.q(vc, m, c, q0, q1, q1,
                    tint, fade * 0.8f, tint, 0, tint, 0, tint, 0);
        }
        // 白核尖锥
        for (int k = 0; k < n; k++) {
            // Spikes are evenly spaced with up to ±0.15 rad of jitter. Their length is 0.55–1.15·S
            // and their half-width 0.07–0.13·S, scaled by grow.
            double a = spin + 2 * Math.PI * k / n + (rnd.nextDouble() - 0.5) * 0.3;
            double len = S * (0.55 + rnd.nextDouble() * 0.6) * grow;
            double w = S * (0.07 + rnd.nextDouble() * 0.06);
            Vec3 dir = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
            Vec3 sd = right.m_82490_(-Math.sin(a)).m_82549_(up.m_82490_(Math.cos(a)));
            // Each spike base starts 0.18·S·grow out from the centre.
            Vec3 b = c.m_82549_(dir.m_82490_(S * 0.18 * grow));
            Vec3 tip = c.m_82549_(dir.m_82490_(len));
            DemonFx.tri(b.m_82549_(sd.m_82490_(w)), b.m_82546_(sd.m_82490_(w)), tip, AKAZA_PALE, fade);
            DemonFx.inkLine(b.m_82549_(sd.m_82490_(w)), tip, S * 0.012, DemonFx2.PUPIL, fade * 0.85f, camPos);
            DemonFx.inkLine(b.m_82546_(sd.m_82490_(w)), tip, S * 0.012, DemonFx2.PUPIL, fade * 0.85f, camPos);
            // 属性辉光拖尾（尖锥根部染属性色，向尖端淡出）
            DemonFx.glowLine(vc, m, b, tip, w * 1.6, tint,
                    fade * 0.45f, 0f, camPos);
        }
        // 冲击尘块
        for (int i = 0; i < 8; i++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            Vec3 dd = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
            // The dust blocks move outward from 0.6·S to 1.5·S over the effect's life.
            Vec3 at = c.m_82549_(dd.m_82490_(S * (0.6 + 0.9 * t)));
            double sz = S * 0.04;
            DemonFx.overlay(at.m_82546_(right.m_82490_(sz)), at.m_82549_(up.m_82490_(sz)),
                    at.m_82549_(right.m_82490_(sz)), at.m_82546_(up.m_82490_(sz)), DemonFx2.PUPIL, fade * 0.8f);
        }
    }

    /**
     * No instances are made; every member is static.
     */
    private DemonFx2() {}
}
