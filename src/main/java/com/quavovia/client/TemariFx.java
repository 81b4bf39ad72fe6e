/*
 * Draws two camera-facing effects from an FxPacket whose p() array carries the parameters: a
 * thread ball that flies along a quadratic Bézier arc and then bounces past its landing point, and
 * a row of arrows that march along a line and wrap around. Both methods take the effect's age and
 * total life and recompute everything from them on each call. The temari writes its trail and
 * glint straight to the given VertexConsumer. Its disc, bands and rosette are queued in
 * FxRenderer.OVERLAY_QUADS instead, stacked by growing offsets toward the camera. The ball's two
 * thread colours come from a Random seeded from p[6], so one packet always gets the same pair.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class TemariFx {
    /** Paleta de hilos de color. */
    static final float[][] THREADS = {
            {0.95f, 0.82f, 0.20f}, {0.96f, 0.96f, 0.92f}, {0.25f, 0.70f, 0.40f},
            {0.25f, 0.45f, 0.90f}, {0.95f, 0.50f, 0.15f}};
    static final float[] BASE = {0.86f, 0.14f, 0.26f};
    static final float[] DARK = {0.35f, 0.04f, 0.10f};
    static final float[] TRAIL = {1f, 0.55f, 0.7f};
    static final float[] WHITE = {1f, 1f, 1f};

    private static Vec3 vec(Vector3f v) { return new Vec3(v.x(), v.y(), v.z()); }

    /**
     * Queues the quad instead of drawing it, with one colour and one alpha for all four corners.
     */
    private static void overlay(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col, float alpha) {
        FxRenderer.OVERLAY_QUADS.add(new FxRenderer.OverlayQuad(a, b, c, d, col, alpha));
    }

    /**
     * Quadratic Bézier: t=0 gives p0, t=1 gives p1, and t=0.5 gives 0.25·p0 + 0.5·c + 0.25·p1.
     */
    private static Vec3 bezier(Vec3 p0, Vec3 c, Vec3 p1, double t) {
        double u = 1 - t;
        return p0.m_82490_(u * u).m_82549_(c.m_82490_(2 * u * t)).m_82549_(p1.m_82490_(t * t));
    }

    /** TEMARI: pelota de hilos que vuela en arco y rebota al llegar. */
    static void temari(VertexConsumer vc, Matrix4f mat, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 target = new Vec3(p[0], p[1], p[2]);
        // p[0..2] is an offset from the start, not an absolute point; the landing point is start
        // plus that offset.
        Vec3 to = start.m_82549_(target);
        double r = p[3];
        // The seed comes only from p[6], so c1 and c2 stay the same from frame to frame.
        Random rnd = new Random((long) p[6] * 31);

        Vec3 perp = target.m_82537_(new Vec3(0, 1, 0));
        // A vertical offset has no horizontal perpendicular, so the x axis is used instead.
        perp = perp.m_82556_() < 1.0E-6 ? new Vec3(1, 0, 0) : perp.m_82541_();
        // The control point is the chord's midpoint raised by p[4] and pushed sideways by p[5], so
        // p[4] sets the arc height and p[5] the sideways bow.
        Vec3 ctrl = start.m_82549_(to).m_82490_(0.5).m_82520_(0, p[4], 0).m_82549_(perp.m_82490_(p[5]));
        // The last 6 units of life are the bounce: with life 20 the flight runs over ages 0..14,
        // then the bounce runs over 14..20.
        int travel = Math.max(2, life - 6);
        float alpha = 1f;
        Vec3 ball;
        if (age <= travel) {
            ball = bezier(start, ctrl, to, age / travel);
        } else {
            float t = (age - travel) / 6f;
            // Two hops that shrink to nothing: at t=0.25 the height is 1·2.2r·0.75 = 1.65r, and at
            // t=0.5 and t=1 it is 0.
            double bounce = Math.abs(Math.sin(t * Math.PI * 2)) * r * 2.2 * (1 - t);
            // The ball keeps rolling in the throw's direction and ends 3r past the landing point
            // at t=1.
            ball = to.m_82549_(target.m_82541_().m_82490_(t * r * 3)).m_82520_(0, bounce, 0);
            // Alpha holds at 1 until t=0.6, then falls linearly; at t=0.8 it is 1 − 0.2/0.4 = 0.5.
            alpha = t < 0.6f ? 1f : 1f - (t - 0.6f) / 0.4f;
        }
        Vec3 camPos = cam.m_90583_();
        Vec3 camRight = vec(cam.m_252775_());
        Vec3 camUp = vec(cam.m_253028_());

        // Dirección hacia la cámara, para despegar las capas superpuestas.
        Vec3 toCam = camPos.m_82546_(ball);
        toCam = toCam.m_82556_() < 1.0E-6 ? new Vec3(0, 0, 1) : toCam.m_82541_();

        // Cola rosada durante el vuelo (solo en el arco).
        if (age <= travel && age > 1) {
            // The trail's end sits 3 units behind the ball on the same curve and is clamped to the
            // start while age < 3.
            Vec3 tail = bezier(start, ctrl, to, Math.max(0f, (age - 3f) / travel));
            // This cross product is perpendicular to both the direction of travel and the view
            // line, so the trail lies flat toward the camera.
            Vec3 dir = ball.m_82546_(tail).m_82537_(camPos.m_82546_(ball));
            if (dir.m_82556_() > 1.0E-10) {
                dir = dir.m_82541_().m_82490_(r * 0.8);
                // The tail vertex is repeated, so the trail is a triangle: alpha 0 at its point
                // and 0.5 across the ball, 0.8r to each side.
                FxRenderer.quad(vc, mat, tail, tail,
                        ball.m_82549_(dir), ball.m_82546_(dir),
                        TRAIL, 0f, TRAIL, 0f, TRAIL, 0.5f, TRAIL, 0.5f);
            }
        }

        double spin = age * 0.9 + p[6];
        // Disco de gajos de colores alternos + bandas cruzadas.
        float[] c1 = THREADS[rnd.nextInt(THREADS.length)], c2 = THREADS[rnd.nextInt(THREADS.length)];
        // i % 4 gives the pattern c1, BASE, c2, BASE over and over: 4 c1 slices, 4 c2 slices and 8
        // BASE slices.
        int slices = 16;
        for (int i = 0; i < slices; i++) {
            double a1 = spin + 2 * Math.PI * i / slices;
            double a2 = spin + 2 * Math.PI * (i + 1) / slices;
            Vec3 e1 = ball.m_82549_(camRight.m_82490_(Math.cos(a1) * r)).m_82549_(camUp.m_82490_(Math.sin(a1) * r));
            Vec3 e2 = ball.m_82549_(camRight.m_82490_(Math.cos(a2) * r)).m_82549_(camUp.m_82490_(Math.sin(a2) * r));
            // Repeating e2 turns each quad into a pie-slice triangle from the centre.
            overlay(ball, e1, e2, e2, i % 4 == 0 ? c1 : (i % 4 == 2 ? c2 : BASE), alpha);
        }
        // The layers go to 0, 0.012, 0.024 and 0.03 toward the camera (disc, bands, rosette,
        // glint), so each one draws over the one below.
        Vec3 nudge = toCam.m_82490_(0.012); // apenas sobre la esfera
        for (int i = 0; i < 4; i++) { // bandas que cruzan la esfera
            double a = spin * 0.5 + Math.PI / 4 * i;
            Vec3 dirA = camRight.m_82490_(Math.cos(a)).m_82549_(camUp.m_82490_(Math.sin(a)));
            // Four bands 45° apart turn at half the disc's speed; each is 1.84r long and 0.18r
            // wide.
            Vec3 perpA = camRight.m_82490_(-Math.sin(a)).m_82549_(camUp.m_82490_(Math.cos(a))).m_82490_(r * 0.09);
            Vec3 pa = ball.m_82549_(dirA.m_82490_(r * 0.92)).m_82549_(nudge);
            Vec3 pb = ball.m_82546_(dirA.m_82490_(r * 0.92)).m_82549_(nudge);
            overlay(pa.m_82549_(perpA), pb.m_82549_(perpA), pb.m_82546_(perpA), pa.m_82546_(perpA), i % 2 == 0 ? c1 : c2, alpha);
        }
        // Roseta central de dos tonos, por encima de las bandas.
        Vec3 nudge2 = toCam.m_82490_(0.024);
        // A rosette of 8 triangles with radius 0.3r, alternating DARK and BASE.
        double rc = r * 0.3;
        for (int i = 0; i < 8; i++) {
            double a1 = spin + 2 * Math.PI * i / 8.0;
            double a2 = spin + 2 * Math.PI * (i + 1) / 8.0;
            overlay(ball.m_82549_(nudge2),
                    ball.m_82549_(nudge2).m_82549_(camRight.m_82490_(Math.cos(a1) * rc))
                            .m_82549_(camUp.m_82490_(Math.sin(a1) * rc)),
                    ball.m_82549_(nudge2).m_82549_(camRight.m_82490_(Math.cos(a2) * rc))
                            .m_82549_(camUp.m_82490_(Math.sin(a2) * rc)),
                    ball.m_82549_(nudge2).m_82549_(camRight.m_82490_(Math.cos(a2) * rc))
                            .m_82549_(camUp.m_82490_(Math.sin(a2) * rc)), i % 2 == 0 ? DARK : BASE, alpha);
        }
        // brillo en la esfera.
        Vec3 glint = ball.m_82549_(camRight.m_82490_(r * 0.4)).m_82549_(camUp.m_82490_(r * 0.4)).m_82549_(toCam.m_82490_(0.03));
        // The glint is a diamond up and to the right; its left and right tips are at 0.7·alpha and
        // its top and bottom at 0, so it fades along one axis.
        Vec3 gu = camRight.m_82490_(r * 0.2), gv = camUp.m_82490_(r * 0.2);
        FxRenderer.quad(vc, mat, glint.m_82546_(gu), glint.m_82549_(gv), glint.m_82549_(gu), glint.m_82546_(gv),
                WHITE, alpha * 0.7f, WHITE, 0f, WHITE, alpha * 0.7f, WHITE, 0f);
    }

    /** FLECHAS: proyectil sólido (asta + punta) que viaja por la línea de tiro. */
    static void arrows(VertexConsumer vc, Matrix4f mat, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 origin = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 dir = new Vec3(p[0], p[1], p[2]);
        double dist = dir.m_82553_();
        // A zero-length line has no direction, so nothing is drawn.
        if (dist < 1.0E-4) return;
        dir = dir.m_82490_(1 / dist);
        double shaft = p[3];
        int count = Math.max(1, (int) p[4]);
        float[] color = FxRenderer.rgb(fx.color());
        float[] colorHi = FxRenderer.mix(color, WHITE, 0.6f);
        Vec3 camPos = cam.m_90583_();
        // Aparición/desaparición suave según el tiempo de vida.
        float f = age / (float) life;
        // Fades in over the first 15% of life and out over the last 30%; at f=0.85 the value is 1
        // − 0.15/0.3 = 0.5.
        float fade = f < 0.15f ? f / 0.15f : (f > 0.7f ? 1f - (f - 0.7f) / 0.3f : 1f);
        double spacing = dist / count;
        // Each arrow advances 0.35 per unit of age and wraps after one spacing; with dist 10 and
        // count 4, spacing is 2.5, so at age 10 the phase is 3.5 % 2.5 = 1.0.
        double phase = (age * 0.35) % spacing;
        for (int k = 0; k < count; k++) {
            double s0 = k * spacing + phase;
            // Tips beyond the end of the line are skipped rather than clamped.
            if (s0 > dist) continue;
            // The tail and neck sit 0.75 and 0.30 spacings behind the tip and are clamped to the
            // origin, so an arrow just leaving the origin looks shorter.
            Vec3 tail = origin.m_82549_(dir.m_82490_(Math.max(0, s0 - spacing * 0.75)));
            Vec3 neck = origin.m_82549_(dir.m_82490_(Math.max(0, s0 - spacing * 0.30)));
            Vec3 tip = origin.m_82549_(dir.m_82490_(s0));
            Vec3 side = dir.m_82537_(camPos.m_82546_(neck));
            // When the camera looks straight along the arrow there is no side vector, so that
            // arrow is skipped.
            if (side.m_82556_() < 1.0E-10) continue;
            side = side.m_82541_();
            // Arrows get brighter toward the far end: with fade 1, a tip at mid-line has alpha
            // 0.55 + 0.225 = 0.775.
            float alpha = fade * (0.55f + 0.45f * (float) (s0 / dist));
            // The shaft is 0.36·shaft wide and the head's base is 1.1·shaft wide.
            Vec3 w1 = side.m_82490_(shaft * 0.18), w2 = side.m_82490_(shaft * 0.55);
            // asta.
            FxRenderer.quad(vc, mat, tail.m_82549_(w1), neck.m_82549_(w1), neck.m_82546_(w1), tail.m_82546_(w1),
                    color, alpha * 0.6f, color, alpha, color, alpha, color, alpha * 0.6f);
            // punta (V hacia delante).
            FxRenderer.quad(vc, mat, neck.m_82549_(w2), tip, tip, neck.m_82546_(w2), color, alpha, color, alpha, color, alpha, color, alpha);
            // núcleo claro.
            Vec3 wc = side.m_82490_(shaft * 0.06);
            // A thinner, lighter strip (0.12·shaft wide) over the shaft and a lighter head inside
            // the main one give the arrow a bright core.
            FxRenderer.quad(vc, mat, tail.m_82549_(wc), neck.m_82549_(wc), neck.m_82546_(wc), tail.m_82546_(wc),
                    colorHi, alpha * 0.4f, colorHi, alpha * 0.8f, colorHi, alpha * 0.8f, colorHi, alpha * 0.4f);
            FxRenderer.quad(vc, mat, neck.m_82549_(side.m_82490_(shaft * 0.22)), tip, tip, neck.m_82546_(side.m_82490_(shaft * 0.22)),
                    colorHi, alpha * 0.8f, colorHi, alpha, colorHi, alpha, colorHi, alpha * 0.8f);
        }
    }

    private TemariFx() {
    }
}
