/*
 * Draws two camera-facing sakura effects from an FxPacket. petals scatters seeded petals outward
 * from the packet position, and blossom opens a five-petal flower that later breaks apart while
 * its stamens fade. Both turn age and life into progress t = age / life and build every shape in
 * the camera's left/up plane, so it faces the viewer. Each petal is a triangle fan built by petal
 * and emitted through FxRenderer.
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
 * Renderers "sakura" : petales disperses et fleur qui eclot.
 */
final class FlowerFx {
    private FlowerFx() {}

    /**
     * RGB triples in the 0 to 1 range, used as per-vertex colors.
     */
    static final float[] WHITE = {1.0f, 1.0f, 1.0f};
    static final float[] BLUSH = {1.0f, 0.9f, 0.94f};
    static final float[] SAKURA = {1.0f, 0.6f, 0.76f};
    static final float[] DEEP = {0.92f, 0.32f, 0.55f};
    static final float[] GOLD = {1.0f, 0.88f, 0.5f};

    /** Ellipse de petale (x, y) avec entaille au sommet. */
    private static final double[][] PETAL = {
            {0.0, -0.85}, {0.28, -0.55}, {0.48, -0.05}, {0.45, 0.45},
            {0.22, 0.85}, {0.0, 0.7}, {-0.22, 0.85}, {-0.45, 0.45},
            {-0.48, -0.05}, {-0.28, -0.55},
    };

    private static Vec3 vec(Vector3f v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    /** Quad generique a 4 couleurs (delegue a FxRenderer). */
    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float[] ca, float aa, float[] cb, float ab, float[] cc, float ac, float[] cd, float ad) {
        FxRenderer.quad(vc, m, a, b, c, d, ca, aa, cb, ab, cc, ac, cd, ad);
    }

    /** Un petale en eventail depuis le centre, oriente selon rot. */
    static void petal(VertexConsumer vc, Matrix4f m, Vec3 center, double size, double rot,
                      double flip, Vec3 L, Vec3 U, float alpha, float[] inner, float[] outer) {

        if (alpha <= 0.01f) return;

        // Nearly invisible petals are skipped above. Width scales by 0.25 + 0.75·|flip|, so flip 0
        // leaves a quarter-width petal that looks seen edge-on.
        Vec3 x = L.m_82490_(-Math.cos(rot)).m_82549_(U.m_82490_(Math.sin(rot)))
                .m_82490_(size * (0.25 + 0.75 * Math.abs(flip)));
        Vec3 y = L.m_82490_(Math.sin(rot)).m_82549_(U.m_82490_(Math.cos(rot))).m_82490_(size);
        // The fan hub sits 0.1 size back along y and takes the inner color, while rim vertices
        // take outer at 90% alpha.
        Vec3 ctr = center.m_82549_(y.m_82490_(-0.1));
        for (int i = 0; i < PETAL.length; i++) {
            double[] p0 = PETAL[i];
            // The modulo wraps the last outline point back to the first. Each triangle is sent as
            // a quad with a1 repeated.
            double[] p1 = PETAL[(i + 1) % PETAL.length];
            Vec3 a0 = center.m_82549_(x.m_82490_(p0[0])).m_82549_(y.m_82490_(p0[1]));
            Vec3 a1 = center.m_82549_(x.m_82490_(p1[0])).m_82549_(y.m_82490_(p1[1]));
            quad(vc, m, ctr, a0, a1, a1, inner, alpha, outer, alpha * 0.9f, outer, alpha * 0.9f, outer, alpha * 0.9f);
        }
    }

    static void petals(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 L = vec(cam.m_252775_());
        Vec3 U = vec(cam.m_253028_());
        double R = p[3];
        int count = Math.max(4, (int) p[4]);
        // A new Random with the packet's seed is made every frame, and each petal draws the same
        // six values in order, so every frame rebuilds the same petal set.
        Random rnd = new Random((long) p[6] * 29L);
        float t = age / life;
        // This is an ease-out cubic that reaches 1 at t = 0.625; at t = 0.3 it gives 1 - 0.52³ ≈
        // 0.86.
        double ease = 1.0 - Math.pow(1.0 - Math.min(1.0, t * 1.6), 3);
        // Fades in over the first 10% of life, holds, then falls linearly from t = 0.65; at t =
        // 0.825 it gives 0.5.
        float fade = t < 0.1f ? t / 0.1f : (t > 0.65f ? 1.0f - (t - 0.65f) / 0.35f : 1.0f);
        for (int k = 0; k < count; k++) {
            double th = rnd.nextDouble() * Math.PI * 2.0;
            // uy falls in [-0.3, 0.9], which tilts petals upward; sq keeps dir at unit length.
            double uy = rnd.nextDouble() * 1.2 - 0.3;
            double sq = Math.sqrt(Math.max(0.0, 1.0 - Math.min(1.0, uy * uy)));
            Vec3 dir = new Vec3(sq * Math.cos(th), uy, sq * Math.sin(th));
            double dist = R * (0.4 + 0.7 * rnd.nextDouble());
            double ph = rnd.nextDouble() * 6.28;
            double spin = (rnd.nextDouble() - 0.5) * 0.5;
            double sz = R * (0.06 + 0.05 * rnd.nextDouble());
            Vec3 pos = c.m_82549_(dir.m_82490_(dist * ease))
                    .m_82520_(Math.sin(age * 0.25 + ph) * R * 0.15 * t,
                              -R * 0.35 * t * t,
                              Math.cos(age * 0.21 + ph) * R * 0.15 * t);
            // Every fourth petal (k = 0, 4, 8 and so on) uses the deeper outer color.
            boolean deep = k % 4 == 0;
            petal(vc, m, pos, sz, ph + age * spin, Math.cos(age * 0.35 + ph),
                    L, U, fade * 0.95f, BLUSH, deep ? DEEP : SAKURA);
        }
    }

    static void blossom(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 L = vec(cam.m_252775_());
        Vec3 U = vec(cam.m_253028_());
        double size = p[3];
        float t = age / life;
        // pop reaches 1 at t = 0.25. The sine overshoot makes scale 0.625·size at t = 0.125, and
        // scale then settles at size.
        double pop = Math.min(1.0f, t * 4.0f);
        double scale = size * pop * (1.0 + 0.25 * Math.sin(Math.PI * pop));
        // Stays 0 until t = 0.45, then rises linearly to 1 at t = 1.
        double scatter = Math.max(0.0, t - 0.45) / 0.55;
        float fade = t < 0.5f ? 1.0f : 1.0f - (t - 0.5f) / 0.5f;
        double rot0 = age * 0.06 + p[6];

        for (int i = 0; i < 5; i++) {
            double rot = rot0 + Math.PI * 2.0 * i / 5.0;
            Vec3 outward = L.m_82490_(-Math.sin(rot)).m_82549_(U.m_82490_(Math.cos(rot)));
            Vec3 pc = c.m_82549_(outward.m_82490_(scale * (0.5 + scatter * 1.8)))
                    .m_82520_(0, -scatter * scatter * size * 0.8, 0);
            // Alternate petals spin opposite ways by up to 2 rad, while flip narrows them to 0.625
            // width.
            petal(vc, m, pc, scale * 0.55, -rot + scatter * (i % 2 == 0 ? 2 : -2),
                    1.0 - scatter * 0.5, L, U, fade, WHITE, SAKURA);
        }
        // Stamens show only while t is below 0.615. They fade as scatter nears 0.3, and the factor
        // of 1.3 on rot0 makes them turn faster than the petals.
        if (scatter < 0.3) {
            float alpha = (float) (fade * (1.0 - scatter / 0.3));
            for (int i = 0; i < 10; i++) {
                double th = rot0 * 1.3 + Math.PI * 2.0 * i / 10.0;
                Vec3 dv = L.m_82490_(Math.cos(th)).m_82549_(U.m_82490_(Math.sin(th)));
                Vec3 tip = c.m_82549_(dv.m_82490_(scale * 0.32));
                Vec3 s = L.m_82490_(Math.sin(th)).m_82549_(U.m_82490_(-Math.cos(th))).m_82490_(scale * 0.012);
                // Draws a thin strip, 0.024·scale wide, from a DEEP base to a GOLD tip at
                // 0.32·scale. The next quad adds a gold diamond on the tip.
                quad(vc, m, c.m_82546_(s), c.m_82549_(s), tip.m_82549_(s), tip.m_82546_(s),
                        DEEP, alpha, DEEP, alpha, GOLD, alpha, GOLD, alpha);
                Vec3 l = L.m_82490_(scale * 0.035);
                Vec3 u = U.m_82490_(scale * 0.035);
                quad(vc, m, tip.m_82546_(l), tip.m_82549_(u), tip.m_82549_(l), tip.m_82546_(u),
                        GOLD, alpha, GOLD, alpha, GOLD, alpha, GOLD, alpha);
            }
        }
    }

}
