/*
 * Draws blood-red thread effects from an FxPacket: a spinning radial web, a dome of woven
 * meridians and rings, and a fan of threads stretched toward a target. Every shape is built from
 * strand, a camera-facing ribbon with a soft red halo and a light core. Each effect recomputes its
 * geometry from age and life on every call: a smoothstep ramp grows the shape, optional flags in
 * p[6] make it shrink, and alpha falls off near the end. The web's plane comes from a yaw/pitch
 * frame, and the dome and threads build their shapes directly in world axes.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Hilos de sangre: cintas, red circular, cúpula tejida e hilos tendidos. */
final class ThreadFx {
    static final float[] RED = {0.95f, 0.07f, 0.12f};
    static final float[] CORE = {1f, 0.62f, 0.62f};

    /**
     * Passes its arguments straight through to FxRenderer.quad.
     */
    private static void q(VertexConsumer vc, Matrix4f mat, Vec3 v1, Vec3 v2, Vec3 v3, Vec3 v4,
                          float[] c1, float a1, float[] c2, float a2, float[] c3, float a3, float[] c4, float a4) {
        FxRenderer.quad(vc, mat, v1, v2, v3, v4, c1, a1, c2, a2, c3, a3, c4, a4);
    }

    /** Cinta entre dos puntos, plana hacia la cámara. */
    static void strand(VertexConsumer vc, Matrix4f mat, Vec3 a, Vec3 b, double width, float alpha, Vec3 camPos) {
        if (alpha <= 0.01f) return;
        // The side vector is perpendicular to both the strand and the view line, so the ribbon
        // always faces the camera.
        Vec3 side = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        // This is degenerate when a equals b or the camera lies on the strand's line, so nothing
        // is drawn then.
        if (side.m_82556_() < 1.0E-12) return;
        side = side.m_82541_();
        // The halo spreads 2.6·width to each side and fades to alpha 0 at its outer edge; the core
        // is 0.9·width wide in total and fully opaque.
        Vec3 w = side.m_82490_(width * 2.6);
        Vec3 core = side.m_82490_(width * 0.45);
        // Halo exterior (rojo borde) y núcleo claro: filamento de sangre.
        q(vc, mat, a, a.m_82549_(w), b.m_82549_(w), b, RED, alpha * 0.55f, RED, 0f, RED, 0f, RED, alpha * 0.55f);
        q(vc, mat, a, a.m_82546_(w), b.m_82546_(w), b, RED, alpha * 0.55f, RED, 0f, RED, 0f, RED, alpha * 0.55f);
        q(vc, mat, a.m_82546_(core), a.m_82549_(core), b.m_82549_(core), b.m_82546_(core), CORE, alpha, CORE, alpha, CORE, alpha, CORE, alpha);
    }

    /**
     * Turns yaw and pitch in degrees into a facing direction plus right and up axes, returned as
     * {norm, right, up}; at pitch ±90° the cross product with world up vanishes, so right falls
     * back to a vector from yaw alone.
     */
    private static Vec3[] frame(double yaw, double pitch) {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        Vec3 norm = new Vec3(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
        Vec3 right = norm.m_82537_(new Vec3(0, 1, 0));
        if (right.m_82556_() < 1.0E-6) right = new Vec3(Math.cos(yr), 0, Math.sin(yr));
        right = right.m_82541_();
        Vec3 up = right.m_82537_(norm).m_82541_();
        return new Vec3[]{norm, right, up};
    }

    /**
     * Smoothstep, clamped to 0..1: smooth(0.25) = 0.0625·2.5 = 0.15625 and smooth(0.5) = 0.5.
     */
    private static double smooth(double x) { x = Math.max(0.0, Math.min(1.0, x)); return x * x * (3 - 2 * x); }

    /** WEB: red circular que crece, avanza por su normal, puede contraerse y se desvanece. */
    static void web(VertexConsumer vc, Matrix4f mat, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3[] fr = frame(p[0], p[1]);
        Vec3 norm = fr[0], right = fr[1], up = fr[2];
        double angle0 = Math.toRadians(p[2]);
        double R = p[3];
        int segs = Math.max(4, (int) p[4]);
        int rings = Math.max(1, (int) p[5]);
        // p[6] packs a flag and a distance: 1003 means dissolve with a commit distance of 3, while
        // 3 means a plain commit of 3.
        boolean dissolve = p[6] >= 1000f;
        double commit = dissolve ? (p[6] - 1000f) : p[6];

        Vec3 camPos = cam.m_90583_();
        float t = age / life;
        // The web reaches full radius at 30% of life, and never sooner than 2 units of age.
        double growT = smooth(age / Math.max(2.0, life * 0.30));
        // Over the first 55% of life the centre slides back along the normal by up to the commit
        // distance.
        double commitT = commit * smooth(t / 0.55);
        // When dissolving, the radius shrinks to 55% between t = 0.55 and t = 0.85.
        double scale = dissolve ? (1.0 - 0.45 * smooth((t - 0.55) / 0.30)) : 1.0;
        double Rg = R * growT * scale;
        float alpha = t < 0.75f ? 1f : 1f - (t - 0.75f) / 0.25f;
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z()).m_82546_(norm.m_82490_(commitT));
        double w = Math.max(0.02, R * 0.012);
        // p[2] acts as a turning rate in degrees per unit of age, not a fixed starting angle.
        double spin = angle0 * age;

        // Hebras radiales + arcos concéntricos (el zarcillo de red).
        Vec3[] rim = new Vec3[segs];
        for (int i = 0; i < segs; i++) {
            double a = spin + 2 * Math.PI * i / segs;
            // Unit directions around the web's plane; they are reused by the rings below, so the
            // spokes and arcs meet.
            rim[i] = right.m_82490_(Math.cos(a)).m_82549_(up.m_82490_(Math.sin(a)));
            // ligera vibración radial de la hebra (la red "viva").
            double tw = 1.0 + 0.03 * Math.sin(age * 1.7 + i);
            strand(vc, mat, center, center.m_82549_(rim[i].m_82490_(Rg * tw)), w, alpha, camPos);
        }
        for (int ring = 1; ring <= rings; ring++) {
            double rr = Rg * ring / rings;
            for (int i = 0; i < segs; i++) {
                Vec3 pa = center.m_82549_(rim[i].m_82490_(rr));
                Vec3 pb = center.m_82549_(rim[(i + 1) % segs].m_82490_(rr));
                // Arco con comba hacia dentro: no cuerdas rectas.
                Vec3 mid = center.m_82549_(pa.m_82549_(pb).m_82490_(0.5).m_82546_(center).m_82490_(0.90));
                strand(vc, mat, pa, mid, w * 0.8, alpha * 0.95f, camPos);
                strand(vc, mat, mid, pb, w * 0.8, alpha * 0.95f, camPos);
            }
        }
    }

    /** DOME: cúpula de hebras meridianas y paralelos; p[6] > 0.5 = se contrae (envolver). */
    static void dome(VertexConsumer vc, Matrix4f mat, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 center = new Vec3(fx.x(), fx.y(), fx.z());
        double R = p[3];
        // The minimums (4 meridians, 1 ring) keep the dome drawable when the packet sends 0.
        int meridians = Math.max(4, (int) p[4]);
        int parallels = Math.max(1, (int) p[5]);
        boolean collapse = p[6] > 0.5;
        Vec3 camPos = cam.m_90583_();

        float t = age / life;
        // The weave climbs from the equator to the pole over the first 40% of life, and the
        // meridians and rings above the current height are left out.
        double weave = smooth(t / 0.40);                       // el tejido se borda hacia arriba
        // When collapsing, the radius shrinks to 30% between t = 0.45 and t = 0.8.
        double growR = R * (collapse ? (1 - 0.70 * smooth((t - 0.45) / 0.35)) : 1.0);
        float alpha = t < 0.80f ? 1f : 1f - (t - 0.80f) / 0.20f;
        double w = Math.max(0.02, R * 0.008);
        double spin = age * 0.02;
        int segs = 10;

        // Meridianos (del ecuador al polo), gajos tamizados.
        for (int m = 0; m < meridians; m++) {
            double phi0 = spin + 2 * Math.PI * m / meridians;
            // Two strands per meridian twist in opposite directions (dir −1 and +1); at the pole
            // each has turned ±1.1·π/2 ≈ 1.73 rad, which crosses them into a weave.
            for (int dir = -1; dir <= 1; dir += 2) { // entretejido: alterna a los dos lados
                Vec3 prev = null;
                for (int s = 0; s <= segs; s++) {
                    double th = (Math.PI / 2) * s / segs; // ecuador→polo
                    // The small tolerance lets the pole segment appear once the weave reaches
                    // exactly 1.
                    if (th > (Math.PI / 2) * weave + 1.0E-6) break; // aún sin tejer
                    double phi = phi0 + dir * th * 1.1; // el tejido ondula hacia su gajo
                    Vec3 pt = center.m_82520_(Math.cos(phi) * Math.cos(th) * growR,
                            Math.sin(th) * growR, Math.sin(phi) * Math.cos(th) * growR);
                    if (prev != null) strand(vc, mat, prev, pt, w, alpha, camPos);
                    prev = pt;
                }
            }
        }
        // Paralelos (anillos) para cerrar la cúpula.
        for (int par = 0; par < parallels; par++) {
            // The rings are spaced below the pole: with 2 parallels they sit at 0.5/2.5 and
            // 1.5/2.5 of 90°, that is 18° and 54°.
            double th = (Math.PI / 2) * (par + 0.5) / (parallels + 0.5);
            if (th > (Math.PI / 2) * weave) continue;
            double rr = Math.cos(th) * growR;
            double y = Math.sin(th) * growR;
            Vec3 prev = null;
            int ringSegs = 28;
            // s runs up to ringSegs inclusive, so the last point meets the first and the ring
            // closes.
            for (int s = 0; s <= ringSegs; s++) {
                double phi = spin + 2 * Math.PI * s / ringSegs;
                Vec3 pt = center.m_82520_(Math.cos(phi) * rr, y, Math.sin(phi) * rr);
                if (prev != null) strand(vc, mat, prev, pt, w * 0.9, alpha * 0.9f, camPos);
                prev = pt;
            }
        }
    }

    /** THREADS: hilos rojos que se tienden desde el origen hacia el destino. */
    static void threads(VertexConsumer vc, Matrix4f mat, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 start = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 target = new Vec3(p[0], p[1], p[2]);
        double len = target.m_82553_();
        if (len < 0.001) return;
        Vec3 fwd = target.m_82490_(1.0 / len);
        Vec3 perp = fwd.m_82537_(new Vec3(0, 1, 0));
        perp = perp.m_82556_() < 1.0E-6 ? new Vec3(1, 0, 0) : perp.m_82541_();
        Vec3 up = perp.m_82537_(fwd).m_82541_();
        double spreadAngle = Math.toRadians(p[5]);
        Vec3 spreadUp = up.m_82490_(Math.cos(spreadAngle)).m_82549_(perp.m_82490_(Math.sin(spreadAngle)));
        double spread = p[3];
        double wobble = p[6];
        int count = Math.max(1, (int) p[4]);
        Vec3 camPos = cam.m_90583_();

        // Los hilos crecen hacia el blanco; después la cola los recoge y se desvanecen.
        float growT = Math.max(1.5f, life * 0.25f);
        double head = Math.min(1.0f, age / growT);
        double vanish = Math.max(0f, (age - growT) / (life - growT));
        float alpha = 1f - (float) vanish * 0.8f;
        double w = 0.03;

        int segs = 10;
        for (int k = 0; k < count; k++) {
            // The threads are spread evenly across ±spread/2: with count 3 and spread 2 the
            // offsets are −1, 0 and 1, and a single thread has offset 0.
            double frac = count == 1 ? 0 : ((k / (double) (count - 1)) - 0.5) * spread;
            Vec3 prev = null;
            for (int s = 0; s <= segs; s++) {
                double u = vanish + (head - vanish) * s / segs;
                // The spread widens from 35% at the start to 100% at the target, along up turned
                // toward perp by p[5] degrees; the wobble goes to zero at both ends because of
                // sin(πu).
                Vec3 pt = start.m_82549_(target.m_82490_(u))
                        .m_82549_(spreadUp.m_82490_(frac * (0.35 + 0.65 * u)))
                        .m_82549_(perp.m_82490_(Math.sin(u * 12 + k * 1.7 + age * 0.9) * wobble * Math.sin(Math.PI * u)));
                if (prev != null) strand(vc, mat, prev, pt, w, alpha, camPos);
                prev = pt;
            }
        }
    }

    private ThreadFx() {
    }
}
