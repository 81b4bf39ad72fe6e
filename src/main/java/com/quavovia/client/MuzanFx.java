/*
 * Draws three camera-facing procedural effects from an FxPacket: a striking lash, a gaping maw and
 * a spiral briar. Each entry point reads its shape from the packet position and the p[] array. It
 * turns age over life into a progress t, and t drives a grow-in and fade-out envelope; the effect
 * returns without drawing once that envelope is at or below 0.02. Geometry comes from the private
 * band and disc helpers and from DemonFx triangle, overlay, glow and ink calls. Randomness comes
 * from a Random reseeded from p[6] on every call, so one packet gives the same shapes frame after
 * frame while age alone animates them.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Muzan's multi-part effects. Client-only. */
final class MuzanFx {

    /**
     * RGB triples in 0..1 handed straight to the DemonFx draw calls; they are shared arrays passed
     * by reference, so writing into one recolours every effect that uses it.
     */
    static final float[] FLESH = {0.36f, 0.03f, 0.07f};
    static final float[] FLESH_LIGHT = {0.70f, 0.10f, 0.18f};
    static final float[] FANG = {0.98f, 0.80f, 0.84f};
    static final float[] BLACK = {0.05f, 0.03f, 0.04f};
    static final float[] BONE = {0.95f, 0.93f, 0.90f};
    static final float[] BLOOD_HOT = {1.00f, 0.12f, 0.18f};
    static final float[] SHOCK = {0.92f, 0.95f, 1.00f};
    static final float[] GUM = {0.55f, 0.05f, 0.12f};
    static final float[] THROAT = {0.08f, 0.00f, 0.02f};
    static final float[] HAND_SKIN = {0.46f, 0.52f, 0.36f};
    static final float[] HAND_LIGHT = {0.62f, 0.68f, 0.50f};
    static final float[] NAIL = {0.86f, 0.82f, 0.70f};

    /** Camera-facing flat band a → b, constant world width wa/wb, solid colour. */
    private static void band(Vec3 a, Vec3 b, double wa, double wb,
                             float[] col, float alpha, Vec3 camPos) {
        // The side vector is perpendicular to both the segment and the line from a to the camera,
        // so it lies across the band in the view plane; it has zero length when the segment points
        // straight at the camera or a equals b.
        Vec3 s = b.m_82546_(a).m_82537_(camPos.m_82546_(a));
        // Degenerate side: skip the band rather than normalise a zero vector.
        if (s.m_82556_() < 1e-12) {
            return;
        }
        s = s.m_82541_();
        // Corners run a-side, a+side, b+side, b-side, so wa and wb are half-widths: wa = 0.1 makes
        // the band 0.2 wide at a.
        DemonFx.overlay(a.m_82546_(s.m_82490_(wa)), a.m_82549_(s.m_82490_(wa)),
                b.m_82549_(s.m_82490_(wb)), b.m_82546_(s.m_82490_(wb)), col, alpha);
    }

    /** Flat-shaded elliptical disc of seg triangles around c, radii r1 along e1 and r2 along e2. */
    private static void disc(Vec3 c, Vec3 e1, Vec3 e2, double r1, double r2,
                             float[] col, float alpha, int seg) {
        // Triangle fan from the centre: with seg = 18 each wedge spans 20 degrees, and the last
        // wedge ends at 2π, closing the rim; e1 and e2 are used as given, so they must be unit and
        // perpendicular for r1 and r2 to be true radii.
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            DemonFx.tri(c, c.m_82549_(e1.m_82490_(Math.cos(a0) * r1)).m_82549_(e2.m_82490_(Math.sin(a0) * r2)),
                    c.m_82549_(e1.m_82490_(Math.cos(a1) * r1)).m_82549_(e2.m_82490_(Math.sin(a1) * r2)), col, alpha);
        }
    }

    /**
     * Rotates about the world Y axis and leaves height untouched; for example (1,0,0) by π/2 gives
     * (0,0,1), so positive angles turn +X toward +Z.
     */
    private static Vec3 rotY(Vec3 v, double rad) {
        double c = Math.cos(rad), s = Math.sin(rad);
        return new Vec3(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82479_ * s + v.f_82481_ * c);
    }

    /** Tapered striking tongue swept horizontally, writhing, with a head at the
     *  tip — fanged flesh with barbs (0) / tube with a bone rod at the base (1)
     *  / hook (2) / arm ending in a clawed, grabbing hand (3). */
    static void lash(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Packet layout: p[0..2] is the reach vector, whose length is the full tongue length; p[3]
        // is thickness T, p[4] the sweep in degrees, p[5] the head kind (rounded) and p[6] the
        // seed.
        float[] p = fx.p();
        Vec3 base = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 reach = new Vec3(p[0], p[1], p[2]);
        double len = reach.m_82553_();
        // A zero reach has no direction to normalise, so nothing is drawn.
        if (len < 0.001) {
            return;
        }
        double T = p[3];
        double sweep = Math.toRadians(p[4]);
        int kind = Math.round(p[5]);
        // Reseeded from the truncated p[6] on each call, so phase is the same every frame and the
        // writhing stays continuous instead of jumping.
        Random rnd = new Random((long) p[6]);
        double phase = rnd.nextDouble() * 6.28;
        Vec3 camPos = cam.m_90583_();
        float t = age / (float) life;
        // Whip out fast, hold, snap back.
        double extend = DemonFx.smooth(t / 0.22) * (1 - DemonFx.smooth((t - 0.82) / 0.18));
        if (extend <= 0.02) {
            return;
        }
        // The swing angle starts at -sweep/2 and adds sweep scaled by smooth over a window from t
        // = 0.12 lasting 0.6; with a 90-degree sweep it begins at -45 degrees, and a zero sweep
        // keeps the tongue on its reach vector.
        double swing = sweep == 0 ? 0 : -sweep / 2 + sweep * DemonFx.smooth((t - 0.12) / 0.6);
        // The reach is normalised before rotating; rotY keeps the vertical part, so a reach with
        // height stays tilted while it sweeps.
        Vec3 dir = rotY(reach.m_82490_(1 / len), swing);
        Vec3[] side = DemonFx.perp(dir);
        // The points are laid out over len*extend, so the tongue grows out from the base, while
        // sag still scales with the full len.
        double L = len * extend;
        // 26 segments give 27 points; the head is built off the last one.
        int n = 26;
        Vec3 prev = null;
        double prevW = 0;
        // Kind 0 gets flesh and kind 3 hand skin; any other kind is black, with GUM highlight for
        // kind 2 and a fixed dark grey for kind 1 or any other value.
        float[] body = kind == 0 ? FLESH
                : kind == 3 ? HAND_SKIN
                : BLACK;
        float[] light = kind == 0 ? FLESH_LIGHT
                : kind == 2 ? GUM
                : kind == 3 ? HAND_LIGHT
                : new float[] {0.22f, 0.16f, 0.18f};
        for (int i = 0; i <= n; i++) {
            double s = i / (double) n;
            // Writhing wiggle that grows toward the tip.
            double wave = Math.sin(s * 7.0 - age * 0.9 + phase) * T * 1.6 * s;
            // A vertical bow that peaks mid-length at 5% of len downward; kind 2 flips it to a
            // 7.5% upward arch, so len 4 gives 0.2 down or 0.3 up.
            double sag = -Math.sin(Math.PI * s) * len * 0.05 * (kind == 2 ? -1.5 : 1);
            Vec3 pt = base.m_82549_(dir.m_82490_(L * s))
                    .m_82549_(side[0].m_82490_(wave)).m_82520_(0, sag, 0);
            // Striking tapered tongue: wide at the mouth, fine at the point.
            double w = T * (kind == 0 ? (1.0 - 0.55 * s)
                    : kind == 3 ? (0.95 - 0.30 * s)
                    : (0.7 - 0.45 * s));
            // The first pass only records pt and w. Later passes run from prevW to w so adjacent
            // bands meet at shared points. Widths taper from T to 0.45T for kind 0, 0.95T to 0.65T
            // for kind 3, and 0.7T to 0.25T otherwise.
            if (prev != null) {
                // The body goes down first so the highlight, glow and ink drawn after it sit on
                // top.
                band(prev, pt, prevW, w, body, 0.97f, camPos);
                // Narrower light band over the body — fake shading.
                band(prev, pt, prevW * 0.38, w * 0.38, light, 0.65f, camPos);
                // Hot blood glow along the tongue.
                if (kind != 3) {
                    DemonFx.glowLine(vc, m, prev, pt, w * 0.12, BLOOD_HOT, 0.35f, 0.35f, camPos);
                } else if (i % 5 == 0) {
                    // The arm gets no glow — a few dark lines across it instead.
                    Vec3 sv0 = pt.m_82546_(prev).m_82537_(camPos.m_82546_(pt));
                    // Because of i%5 these cross lines fall at i = 5, 10, 15, 20 and 25, each
                    // spanning w to either side of pt.
                    if (sv0.m_82556_() > 1e-10) {
                        sv0 = sv0.m_82541_();
                        DemonFx.inkLine(pt.m_82549_(sv0.m_82490_(w)), pt.m_82546_(sv0.m_82490_(w)),
                                T * 0.05, THROAT, 0.60f, camPos);
                    }
                }
                // Dark edge rules to give the silhouette weight.
                Vec3 sv = pt.m_82546_(prev).m_82537_(camPos.m_82546_(pt));
                // The same camera-facing side vector as in band, recomputed here to put the
                // outline and barbs on the band's edges.
                if (sv.m_82556_() > 1e-10) {
                    sv = sv.m_82541_();
                    DemonFx.inkLine(prev.m_82549_(sv.m_82490_(prevW)), pt.m_82549_(sv.m_82490_(w)),
                            T * 0.05, THROAT, 0.85f, camPos);
                    DemonFx.inkLine(prev.m_82546_(sv.m_82490_(prevW)), pt.m_82546_(sv.m_82490_(w)),
                            T * 0.05, THROAT, 0.85f, camPos);
                    // Spiky barbs.
                    if (kind == 0 && i % 2 == 1 && i < n) {
                        // Barbs go on odd i below n, 13 pairs for n = 26. Each sits 0.9w to one
                        // side (sd = -1, +1) on a 0.7w wide root. Its tip reaches a further 0.9w
                        // out and slants 0.6w back toward the base.
                        Vec3 ax = pt.m_82546_(prev).m_82541_();
                        for (int sd = -1; sd <= 1; sd += 2) {
                            Vec3 root = pt.m_82549_(sv.m_82490_(w * 0.9 * sd));
                            Vec3 tip = root.m_82549_(sv.m_82490_(w * 0.9 * sd)).m_82549_(ax.m_82490_(-w * 0.6));
                            DemonFx.tri(root.m_82549_(ax.m_82490_(w * 0.35)), root.m_82546_(ax.m_82490_(w * 0.35)),
                                    tip, FANG, 0.97f);
                        }
                    }
                }
            }
            prev = pt;
            prevW = w;
        }
        // Striking head at the tip.
        if (prev != null) {
            // The head follows the unwiggled dir, not the last segment, so it points along the
            // swept reach even while the tongue writhes.
            Vec3 ax = dir;
            Vec3 sv = ax.m_82537_(camPos.m_82546_(prev));
            // Without a usable side vector the head is skipped.
            if (sv.m_82556_() > 1e-10) {
                sv = sv.m_82541_();
                if (kind == 3) {
                    // Hand: flat palm with five fingers that curl on a cycle
                    // like grabbing claws, nail tips on each.
                    double grip = 0.5 + 0.5 * Math.sin(age * 0.5);
                    // grip cycles through 0..1 with age; the palm centre sits 0.9T beyond the
                    // tongue's last point.
                    Vec3 palm = prev.m_82549_(ax.m_82490_(T * 0.9));
                    // The palm is 1.1T across the side axis and 0.9T along the reach, drawn with
                    // 10 wedges.
                    disc(palm, sv, ax, T * 1.1, T * 0.9, HAND_SKIN, 0.97f, 10);
                    for (int f = 0; f < 5; f++) {
                        // Finger roots fan out at -0.9, -0.45, 0, 0.45 and 0.9 T across the palm,
                        // and tips splay out by a further 0.4 of that offset.
                        double off = (f - 2) * 0.45;
                        Vec3 root = palm.m_82549_(sv.m_82490_(T * off)).m_82549_(ax.m_82490_(T * 0.7));
                        // Length peaks at the middle finger: open it is 1.8T and the outer ones
                        // 1.2T, and a full grip scales all by 0.6, to 1.08T and 0.72T.
                        Vec3 tip = root.m_82549_(ax.m_82490_(T * (1.2 + 0.3 * (2 - Math.abs(f - 2))) * (1 - 0.4 * grip)))
                                .m_82549_(sv.m_82490_(T * off * 0.4));
                        band(root, tip, T * 0.18, T * 0.13, HAND_SKIN, 0.97f, camPos);
                        // The nail continues 0.3T along the finger's own direction, tapering from
                        // 0.12T to 0.03T.
                        band(tip, tip.m_82549_(tip.m_82546_(root).m_82541_().m_82490_(T * 0.3)),
                                T * 0.12, T * 0.03, NAIL, 0.97f, camPos);
                    }
                } else if (kind == 0) {
                    // Two flesh jaws opening and closing on a cycle, with fangs.
                    double open = 0.5 + 0.5 * Math.sin(age * 0.6);
                    // open cycles through 0..1. Each jaw point is 1.4T ahead and between 0.4T and
                    // 1.0T to the side. Both jaws hinge on a 1T wide base at the tongue's end.
                    Vec3 jawA = prev.m_82549_(ax.m_82490_(T * 1.4)).m_82549_(sv.m_82490_(T * (0.4 + 0.6 * open)));
                    Vec3 jawB = prev.m_82549_(ax.m_82490_(T * 1.4)).m_82546_(sv.m_82490_(T * (0.4 + 0.6 * open)));
                    DemonFx.tri(prev.m_82549_(sv.m_82490_(T * 0.5)), prev.m_82546_(sv.m_82490_(T * 0.5)),
                            jawA, FLESH, 0.97f);
                    DemonFx.tri(prev.m_82549_(sv.m_82490_(T * 0.5)), prev.m_82546_(sv.m_82490_(T * 0.5)),
                            jawB, FLESH, 0.97f);
                    // Fangs join the end point, each jaw point and a point 1T ahead; they are
                    // drawn after the jaws so they show over them.
                    DemonFx.tri(prev, jawA, prev.m_82549_(ax.m_82490_(T)), FANG, 0.9f);
                    DemonFx.tri(prev, jawB, prev.m_82549_(ax.m_82490_(T)), FANG, 0.9f);
                } else {
                    // A bone hook at the tip.
                    Vec3 hook = prev.m_82549_(ax.m_82490_(T * 1.8)).m_82520_(0, -T * 0.6, 0);
                    // Kind 1, kind 2 and any other value all reach this hook: a point 1.8T ahead
                    // and 0.6T down, with a second triangle bending further back and down.
                    DemonFx.tri(prev.m_82549_(sv.m_82490_(T * 0.35)), prev.m_82546_(sv.m_82490_(T * 0.35)),
                            hook, BONE, 0.97f);
                    DemonFx.tri(hook, hook.m_82549_(ax.m_82490_(-T * 0.5)).m_82520_(0, -T * 0.6, 0),
                            prev, BONE, 0.9f);
                }
            }
        }
        // Tube: a short thick bone rod at the base.
        if (kind == 1) {
            // The rod length is capped at L, so while the tongue is short the rod never passes its
            // current end; T = 0.2 allows at most 0.6.
            Vec3 tubeEnd = base.m_82549_(dir.m_82490_(Math.min(L, T * 3.0)));
            // Drawn after the tongue and head so the rod covers the tongue's base.
            band(base, tubeEnd, T * 1.1, T * 0.9, BONE, 0.97f, camPos);
            DemonFx.inkLine(base, tubeEnd, T * 0.06, THROAT, 0.70f, camPos);
        }
    }

    /** The MOUTH: a gaping maw of teeth facing along p[0..2] (whose length is
     *  the range), radius p[3]. Either blasts shock rings outward, or inhales
     *  (p[4] > 0.5) with streaks pulled toward the throat; p[6] seeds them. */
    static void maw(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Packet layout: p[0..2] is the facing vector, p[3] the radius R, p[4] the inhale flag
        // (above 0.5) and p[6] the streak seed.
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double range = d.m_82553_();
        if (range < 0.001) {
            return;
        }
        // Unit facing axis; the two perp vectors span the mouth face.
        Vec3 f = d.m_82490_(1 / range);
        Vec3[] pp = DemonFx.perp(f);
        double R = p[3];
        boolean inhale = p[4] > 0.5f;
        Vec3 camPos = cam.m_90583_();
        float t = age / (float) life;
        // The mouth opens over the first quarter of life and closes over the last fifth, and open
        // also scales how tall it gapes.
        double open = DemonFx.smooth(t / 0.25) * (1 - DemonFx.smooth((t - 0.8) / 0.2));
        if (open <= 0.02) {
            return;
        }
        // The mouth centre sits 0.35 out along the axis from the packet position.
        Vec3 mc = c.m_82549_(f.m_82490_(0.35));
        // Layered lips, gums and throat, seen straight on.
        disc(mc, pp[0], pp[1], R * 1.15, R * 0.75 * open + R * 0.1, FLESH, 0.97f, 18);
        // Each layer steps 0.02 further out and shrinks, so gum and throat stack in front of the
        // lips; at open = 0 their heights fall to 0.1R and 0.05R and the throat's to zero.
        disc(mc.m_82549_(f.m_82490_(0.02)), pp[0], pp[1], R * 0.95, R * 0.6 * open + R * 0.05, GUM, 0.97f, 18);
        disc(mc.m_82549_(f.m_82490_(0.04)), pp[0], pp[1], R * 0.7, R * 0.42 * open, THROAT, 0.97f, 16);
        // Ring of teeth.
        int teeth = 12;
        for (int i = 0; i < teeth; i++) {
            // The half-step offset puts teeth at 15, 45, 75 degrees and so on, so none lies
            // exactly on a side axis.
            double a = Math.PI * 2 * (i + 0.5) / teeth;
            // Roots lie on an ellipse just inside the gum (0.92R wide) and tips on a smaller one
            // (0.62R), so each tooth points in toward the throat.
            Vec3 root = mc.m_82549_(f.m_82490_(0.05)).m_82549_(pp[0].m_82490_(Math.cos(a) * R * 0.92))
                    .m_82549_(pp[1].m_82490_(Math.sin(a) * (R * 0.58 * open + R * 0.05)));
            Vec3 tip = mc.m_82549_(f.m_82490_(0.05)).m_82549_(pp[0].m_82490_(Math.cos(a) * R * 0.62))
                    .m_82549_(pp[1].m_82490_(Math.sin(a) * (R * 0.32 * open)));
            // The unit tangent of the circle at angle a, scaled to 0.11R, gives each tooth a 0.22R
            // wide base.
            Vec3 tang = pp[0].m_82490_(-Math.sin(a)).m_82549_(pp[1].m_82490_(Math.cos(a))).m_82541_().m_82490_(R * 0.11);
            DemonFx.tri(root.m_82549_(tang), root.m_82546_(tang), tip, BONE, 0.97f);
        }
        if (!inhale) {
            // Shock rings travelling out along the axis.
            for (int k = 0; k < 4; k++) {
                // Ring k starts 0.18/1.6 = 0.1125 of life after ring k-1 and shows while 0 < u <
                // 1, so ring 0 ends at t = 0.625 and ring 3 at about t = 0.96.
                double u = t * 1.6 - k * 0.18;
                if (u <= 0 || u >= 1) {
                    continue;
                }
                // At u = 0.5 a ring is range/2 out along the axis, 2.6R wide, with alpha 0.375.
                Vec3 rc = mc.m_82549_(f.m_82490_(range * u));
                double rr = R * (1.0 + u * 3.2); // widens as it travels
                float a = (float) (0.75 * (1 - u));
                Vec3 prev = null;
                // 25 points make 24 segments; i = 24 lands back at 2π to close the ring.
                for (int i = 0; i <= 24; i++) {
                    double ang = Math.PI * 2 * i / 24.0;
                    // A seven-lobed ripple of plus or minus 12% that crawls around the ring with
                    // age.
                    double jag = 1 + 0.12 * Math.sin(ang * 7.0 + age);
                    Vec3 pt = rc.m_82549_(pp[0].m_82490_(Math.cos(ang) * rr * jag))
                            .m_82549_(pp[1].m_82490_(Math.sin(ang) * rr * jag));
                    if (prev != null) {
                        DemonFx.glowLine(vc, m, prev, pt, 0.07 + 0.05 * (1 - u), SHOCK, a, a, camPos);
                    }
                    prev = pt;
                }
            }
        } else {
            // Inhale: streaks pulled toward the throat.
            Random rnd = new Random((long) p[6]);
            // Reseeded on each call, so the 18 streaks keep fixed angles and start offsets, and
            // only age moves them.
            for (int i = 0; i < 18; i++) {
                double a = rnd.nextDouble() * Math.PI * 2;
                // Elevation offset in -0.6..0.6 along the second face axis.
                double el = (rnd.nextDouble() - 0.5) * 1.2;
                // Progress wraps every 1/0.06, about 16.7 age units, so dist falls from range to 0
                // and then jumps back out.
                double off = (rnd.nextDouble() + age * 0.06) % 1.0;
                double dist = range * (1 - off);
                // Leaning 1.4 off the axis brings the streaks in from around the sides rather than
                // head-on.
                Vec3 dirS = f.m_82549_(pp[0].m_82490_(Math.cos(a) * 1.4))
                        .m_82549_(pp[1].m_82490_(Math.sin(a) * 1.4 + el)).m_82541_();
                Vec3 a0 = mc.m_82549_(dirS.m_82490_(dist));
                // The tail is 1.4 nearer the mouth but held at least 0.2 out from the mouth
                // centre.
                Vec3 a1 = mc.m_82549_(dirS.m_82490_(Math.max(0.2, dist - 1.4)));
                DemonFx.glowLine(vc, m, a0, a1, 0.05, FLESH_LIGHT, 0, (float) (0.7 * open), camPos);
            }
        }
    }

    /** BLOOD BRIAR: dark thorn vines spiralling up around the centre and tightening. */
    static void briar(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // Packet layout: p[0] is the start radius, p[1] the height, p[2] the strand count and p[6]
        // the seed.
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        double R0 = p[0];
        double H = p[1];
        // Rounded and at least 1, so zero or negative counts still draw one strand.
        int strands = Math.max(1, Math.round(p[2]));
        Random rnd = new Random((long) p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / (float) life;
        // grow reveals the vines bottom-up: a point at height fraction u is drawn only once u <=
        // grow.
        double grow = DemonFx.smooth(t / 0.3);
        double fade = 1 - DemonFx.smooth((t - 0.8) / 0.2);
        if (fade <= 0.02) {
            return;
        }
        // The radius shrinks by 0.45 times smooth over t from 0.2 across 0.5, so when that smooth
        // reaches 1 the vines sit at 0.55·R0.
        double R = R0 * (1 - 0.45 * DemonFx.smooth((t - 0.2) / 0.5));
        for (int s = 0; s < strands; s++) {
            // One sequence feeds the strand phases and each strand's thorn seed, so changing the
            // strand count shifts every later draw.
            double ph = Math.PI * 2 * s / strands + rnd.nextDouble() * 0.5;
            Random thornRnd = new Random(rnd.nextLong());
            int seg = 40;
            Vec3 prev = null;
            for (int i = 0; i <= seg; i++) {
                double u = i / (double) seg;
                // break rather than continue, because u only increases along the strand.
                if (u > grow) {
                    break;
                }
                // 5π per strand is 2.5 turns from bottom to top; odd strands turn the other way,
                // and all drift slowly with age.
                double ang = ph + u * Math.PI * 5 * (s % 2 == 0 ? 1 : -1) + age * 0.05;
                // A radial wobble of plus or minus 12% along the strand, offset per strand index.
                double rr = R * (1 + 0.12 * Math.sin(u * 17 + s));
                Vec3 pt = c.m_82520_(Math.cos(ang) * rr, H * u, Math.sin(ang) * rr);
                if (prev != null) {
                    band(prev, pt, 0.06, 0.06, new float[] {0.18f, 0, 0.03f}, (float) (0.97 * fade), camPos);
                    DemonFx.glowLine(vc, m, prev, pt, 0.025, BLOOD_HOT, (float) (0.55 * fade),
                            (float) (0.55 * fade), camPos);
                    if (i % 3 == 0) { // thorns
                        // Thorns fall at i = 3, 6, ... 39, which is 13 on a full strand. Each has
                        // an outward spike 0.28 long and an inward stub 0.18 long, on a 0.14 base
                        // laid along the vine.
                        Vec3 out = new Vec3(Math.cos(ang), 0, Math.sin(ang));
                        Vec3 tng = pt.m_82546_(prev).m_82541_().m_82490_(0.07);
                        // Jitter is drawn in thorn order from the strand's own generator, so as
                        // grow reveals more thorns the earlier ones keep the same tilt, up to plus
                        // or minus 0.075.
                        Vec3 tip = pt.m_82549_(out.m_82490_(0.28)).m_82520_(0, (thornRnd.nextDouble() - 0.5) * 0.15, 0);
                        DemonFx.tri(pt.m_82549_(tng), pt.m_82546_(tng), tip, new float[] {0.3f, 0.02f, 0.06f}, (float) (0.97 * fade));
                        Vec3 tip2 = pt.m_82546_(out.m_82490_(0.18));
                        DemonFx.tri(pt.m_82549_(tng), pt.m_82546_(tng), tip2, new float[] {0.3f, 0.02f, 0.06f}, (float) (0.9 * fade));
                    }
                }
                prev = pt;
            }
        }
    }

    /**
     * Only static members, so no instances are made.
     */
    private MuzanFx() {
    }
}
