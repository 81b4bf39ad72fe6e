/*
 * Builds ten effects, each drawn from its packet by a static method: ice fans, petals, streams,
 * falling icicles, a statue, vines and shards, plus paper doors, a plank wall and dark blades. The
 * shape is rebuilt on every call from the packet's p values, the age and the lifetime. Every
 * effect seeds a fresh Random from p[6], so the same random draws come back each frame; only age
 * moves and fades the shape. Shapes are made with the private kite and panel helpers and DemonFx's
 * drawing calls. Only bodyBlades follows an entity, found through anchor with the partial tick.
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

/** Third demon-form pack: ice effects drawn with both outlines and color washes,
 *  body-attached blades, paper doors and a wooden wall. */
final class DemonFx3 {
    // shared palette
    static final float[] CYAN      = {0.42F, 0.88F, 1.00F};
    static final float[] PALE      = {0.92F, 0.98F, 1.00F};
    static final float[] DEEP_BLUE = {0.08F, 0.22F, 0.45F};
    static final float[] ICE       = {0.78F, 0.90F, 1.00F};
    static final float[] ICE_GLOW  = {0.55F, 0.85F, 1.00F};
    static final float[] FLESH     = {0.30F, 0.10F, 0.24F};
    static final float[] MOON_GLOW = {0.72F, 0.38F, 1.00F};

    /** Anchor point of a self-anchored effect: the interpolated position of the
     *  entity whose id+1 rode in idPlusOne, lifted 1.1 blocks, else the packet position. */
    private static Vec3 anchor(FxPacket fx, float idPlusOne, float partial) {
        // The packet carries the entity id plus one, so zero means no entity; a value above 0.5 is
        // rounded and reduced by one, e.g. 43.0 resolves to id 42.
        if (idPlusOne > 0.5f) {
            Minecraft mc = Minecraft.m_91087_();
            // Without a loaded level, or when the id no longer finds an entity, the code falls
            // through to the packet's own position, so the effect still draws.
            if (mc.f_91073_ != null) {
                Entity e = mc.f_91073_.m_6815_(Math.round(idPlusOne) - 1);
                if (e != null) return e.m_20318_(partial).m_82520_(0.0, 1.1, 0.0);
            }
        }
        return new Vec3(fx.x(), fx.y(), fx.z());
    }

    // ---- Ice-diamond primitive: a flat kite from base to tip, widest at 42% along,
    //      optionally ink-outlined so ice reads as crystalline. ----
    private static void kite(Vec3 base, Vec3 tip, Vec3 across, double width,
                             float[] fill, float alpha, Vec3 camPos, boolean outline) {
        // The widest point sits 42% of the way from base to tip, so the diamond's near half is
        // shorter than its far half. l and r lie width to either side along across, which every
        // caller passes as a unit vector.
        Vec3 mid = base.m_82549_(tip.m_82546_(base).m_82490_(0.42));
        Vec3 l = mid.m_82546_(across.m_82490_(width));
        Vec3 r = mid.m_82549_(across.m_82490_(width));
        // The corners go base, left, tip, right in that order, so the quad traces the diamond's
        // outline rather than crossing over itself.
        DemonFx.overlay(base, l, tip, r, fill, alpha);
        if (outline) {
            // The outline grows with the kite but never thins below 0.008. For example, width 0.2
            // gives 0.016, while width 0.05 gives 0.004 and is raised to 0.008, so small shards
            // stay outlined.
            double w = Math.max(0.008, width * 0.08);
            DemonFx.inkLine(base, l, w, DEEP_BLUE, alpha * 0.85f, camPos);
            DemonFx.inkLine(l, tip, w, DEEP_BLUE, alpha * 0.85f, camPos);
            DemonFx.inkLine(tip, r, w, DEEP_BLUE, alpha * 0.85f, camPos);
            DemonFx.inkLine(r, base, w, DEEP_BLUE, alpha * 0.85f, camPos);
        }
    }

    /** Ice crescent: a fan of jagged frost spikes sweeping around the facing direction. */
    static void shockwave(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        // p[0] and p[1] feed DemonFx.frame, p[2] is a roll in degrees, p[3] the radius, p[4] the
        // spike count, p[5] the half-angle in degrees, and p[6] both the seed and the sweep
        // direction.
        float[] p = fx.p();
        Vec3[] fr = DemonFx.frame(p[0], p[1]);
        double roll = Math.toRadians(p[2]);
        Vec3 f = fr[0];
        // side is the second frame vector turned toward the third by the roll, so the fan can lie
        // in any plane that contains the forward vector fr[0].
        Vec3 side = fr[1].m_82490_(Math.cos(roll)).m_82549_(fr[2].m_82490_(Math.sin(roll)));
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        double R = p[3];
        // Capping at 180 degrees limits the fan to one full turn; for example p[5]=90 spreads
        // spikes from -90 to +90 degrees around f.
        double half = Math.toRadians(Math.min(180f, p[5]));
        // A floor of six keeps n-1 above zero for the division below. With n=6 the spike fractions
        // are 0, 0.2, 0.4, 0.6, 0.8 and 1, which for p[5]=90 are -90, -54, -18, 18, 54 and 90
        // degrees.
        int n = Math.max(6, (int)p[4]);
        // The sign of p[6] flips the sweep direction while its absolute value seeds the generator,
        // so mirrored fans get the same jagged shapes.
        float dir = (p[6] < 0) ? -1f : 1f;
        Random rnd = new Random((long)Math.abs(p[6]));
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // sweep depends on age only, not on life, so the fan opens over the same short span
        // whatever the lifetime. grow scales spike length from 0.55 upward as t rises.
        double sweep = DemonFx.smooth(age / 2.5);
        double grow = 0.55 + 0.6 * DemonFx.smooth(t / 0.6);
        float fade = DemonFx.fadeOut(t, 0.5f);

        Vec3 prevTip = null;
        for (int k = 0; k < n; k++) {
            double tt = (double)k / (n - 1);
            // Spikes appear in order as sweep rises; the first spike whose fraction lies past
            // sweep ends the loop. The 1e-6 slack lets a spike show when its fraction equals sweep
            // despite rounding.
            if (tt > sweep + 1e-6) break;
            double ang = dir * (-half + 2 * half * tt);
            Vec3 d = f.m_82490_(Math.cos(ang)).m_82549_(side.m_82490_(Math.sin(ang)));
            // across is at right angles to both the spike direction and the direction from the
            // centre to the camera, so each spike widens across the view. A spike pointing
            // straight at the camera gives a near-zero result that can't be normalised, so that
            // spike is skipped.
            Vec3 across = d.m_82537_(camPos.m_82546_(c));
            if (across.m_82556_() < 1e-10) continue;
            across = across.m_82541_();

            // env is 0.55 at both ends of the fan and 1.0 at its middle, so the centre spikes are
            // the longest.
            double env = 0.55 + 0.45 * Math.sin(Math.PI * tt);
            // Each spike takes its random values in the same order every frame, so its length
            // jitter, width and kinks stay fixed while grow and fade animate.
            double len = R * env * (0.75 + rnd.nextDouble() * 0.45) * grow;
            double w = R * (0.035 + rnd.nextDouble() * 0.035);
            Vec3 base = c.m_82549_(d.m_82490_(R * 0.12));
            // j1 and j2 sit at 40% and 72% of the spike length, pushed sideways by up to w and
            // 1.25w, which gives each spike two kinks.
            Vec3 j1 = base.m_82549_(d.m_82490_(len * 0.40)).m_82549_(across.m_82490_((rnd.nextDouble() - 0.5) * w * 2));
            Vec3 j2 = base.m_82549_(d.m_82490_(len * 0.72)).m_82549_(across.m_82490_((rnd.nextDouble() - 0.5) * w * 2.5));
            Vec3 tip = base.m_82549_(d.m_82490_(len));

            // The three glow segments narrow from 3.2w to 2.6w to 1.8w, and the last one fades to
            // zero alpha at the tip.
            DemonFx.glowLine(vc, m, base, j1, w * 3.2, CYAN, fade * 0.55f, fade * 0.5f, camPos);
            DemonFx.glowLine(vc, m, j1, j2, w * 2.6, CYAN, fade * 0.5f, fade * 0.4f, camPos);
            DemonFx.glowLine(vc, m, j2, tip, w * 1.8, CYAN, fade * 0.4f, 0f, camPos);
            // The pale body narrows from w at the base to 0.8w at j1 and 0.5w at j2, then to a
            // point at the tip. It is drawn as two quads and a closing triangle.
            DemonFx.overlay(base.m_82546_(across.m_82490_(w)), base.m_82549_(across.m_82490_(w)),
                    j1.m_82549_(across.m_82490_(w * 0.8)), j1.m_82546_(across.m_82490_(w * 0.8)), PALE, fade * 0.95f);
            DemonFx.overlay(j1.m_82546_(across.m_82490_(w * 0.8)), j1.m_82549_(across.m_82490_(w * 0.8)),
                    j2.m_82549_(across.m_82490_(w * 0.5)), j2.m_82546_(across.m_82490_(w * 0.5)), PALE, fade * 0.9f);
            DemonFx.tri(j2.m_82546_(across.m_82490_(w * 0.5)), j2.m_82549_(across.m_82490_(w * 0.5)), tip, PALE, fade * 0.85f);
            // Only even-numbered spikes get a dark line along one edge, which breaks up the
            // outline of the fan.
            if (k % 2 == 0) {
                DemonFx.inkLine(base.m_82549_(across.m_82490_(w)), j1.m_82549_(across.m_82490_(w * 0.8)), w * 0.25, DEEP_BLUE, fade * 0.8f, camPos);
                DemonFx.inkLine(j1.m_82549_(across.m_82490_(w * 0.8)), j2.m_82549_(across.m_82490_(w * 0.5)), w * 0.2, DEEP_BLUE, fade * 0.8f, camPos);
            }
            // From the second spike on, a faint quad joins the centre to the previous and current
            // middle kinks, filling the fan between spikes. Its alpha is non-zero only at the
            // centre, so it fades outward.
            if (prevTip != null) {
                DemonFx.q(vc, m, c, prevTip, j2, j2,
                        CYAN, fade * 0.35f, CYAN, 0f, CYAN, 0f, CYAN, 0f);
            }
            // prevTip holds j2, not the tip, so the web stays short of the spike ends.
            prevTip = j2;
        }
    }

    /** Ice Lotus: three rings of flat ice diamonds blooming outward, a cold
     *  glow column in the centre, glittering motes. */
    static void iceLotus(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        // S, the overall size, grows from zero with age/5 whatever the lifetime; p[3] sets its
        // final scale and p[4] the petals per ring.
        double S = p[3] * DemonFx.smooth(age / 5.0);
        int n = Math.max(5, (int)p[4]);
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        float fade = DemonFx.fadeOut(t, 0.75f);
        double open = DemonFx.smooth(age / 8.0);
        // rot is drawn first, before any mote draws, so the bloom is turned the same way in every
        // frame.
        double rot = rnd.nextDouble() * 6.0;

        for (int ring = 0; ring < 3; ring++) {
            // The inner ring gets half as many petals, but at least four; n=8 gives rings of 8, 8
            // and 4.
            int cnt = (ring == 2) ? Math.max(4, n / 2) : n;
            // Petals start upright and lean outward as open grows. The outer ring leans most: at
            // full opening they stand 70, 45 and 18 degrees from vertical.
            double tilt = Math.toRadians((ring == 0 ? 70 : ring == 1 ? 45 : 18) * open);
            double len = S * (ring == 0 ? 1.0 : ring == 1 ? 0.85 : 0.60);
            for (int k = 0; k < cnt; k++) {
                // Each ring is turned 0.35 radians past the one before, so the petals interleave
                // rather than stack.
                double a = rot + 2 * Math.PI * k / cnt + ring * 0.35;
                Vec3 out = new Vec3(Math.cos(a), 0, Math.sin(a));
                Vec3 d = new Vec3(0, Math.cos(tilt), 0).m_82549_(out.m_82490_(Math.sin(tilt)));
                Vec3 base = c.m_82549_(out.m_82490_(S * 0.08));
                Vec3 tip = base.m_82549_(d.m_82490_(len));
                // across is the horizontal direction at right angles to out, so each petal's
                // diamond widens along the ring.
                Vec3 across = new Vec3(-out.f_82481_, 0, out.f_82479_);
                kite(base, tip, across, len * 0.28, ring == 2 ? PALE : ICE, fade * 0.88f, camPos, true);
                DemonFx.glowLine(vc, m, base, tip, len * 0.03, PALE, fade * 0.6f, fade * 0.2f, camPos);
            }
        }
        // The centre column is a short, wide glow from just off the centre up to 0.4 S, with alpha
        // falling to zero at its upper end.
        DemonFx.glowLine(vc, m, c.m_82492_(0.01, 0, 0), c.m_82520_(0.01, S * 0.4, 0),
                S * 0.5, ICE_GLOW, fade * 0.18f, 0f, camPos);
        for (int i = 0; i < 4; i++) {
            // Each mote's phase repeats every 6 units, which is 15 age units at 0.4 per unit, and
            // is offset by 1.7 per mote. A mote shows only while its phase is at most 1, about a
            // sixth of each cycle.
            double ph = (age * 0.4 + i * 1.7) % 6.0;
            // These draws happen for every mote before the visibility test, so each mote keeps
            // its position.
            Vec3 g = c.m_82520_((rnd.nextDouble() - 0.5) * S, S * (0.3 + rnd.nextDouble() * 0.6),
                    (rnd.nextDouble() - 0.5) * S);
            if (ph > 1.0) continue;
            // Alpha rises and falls as a half sine over that window and peaks at phase 0.5.
            float al = (float)Math.sin(Math.PI * ph) * fade;
            DemonFx.glowLine(vc, m, g.m_82520_(-S * 0.10, 0, 0), g.m_82520_(S * 0.10, 0, 0), S * 0.015, PALE, al, al, camPos);
            DemonFx.glowLine(vc, m, g.m_82520_(0, -S * 0.10, 0), g.m_82520_(0, S * 0.10, 0), S * 0.015, PALE, al, al, camPos);
        }
    }

    /** Frost Stream: a wavy, twisting ribbon of frost along the stored heading. */
    static void frostStream(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        // p[0..2] hold the whole stream vector, so its magnitude is the stream length. A near-zero
        // vector returns early, before it would be divided by.
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double len = d.m_82553_();
        if (len < 0.001) return;
        Vec3 dir = d.m_82490_(1 / len);
        // The two vectors DemonFx.perp returns for dir are the axes for the sway and for the
        // ribbon's twist.
        Vec3[] pp = DemonFx.perp(dir);
        double W = p[3], A = p[4];
        // waves counts sine periods along the stream, floored at 0.5; p[3] is the ribbon width W
        // and p[4] the sway amplitude A.
        double waves = Math.max(0.5, p[5]);
        Random rnd = new Random((long)p[6]);
        double phase = rnd.nextDouble() * 6.0;
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // head moves the front of the ribbon along the stream over at least 2 age units or 35% of
        // life. The argument for tail stays negative until t reaches 0.5, and then the back end
        // starts to follow.
        double head = DemonFx.smooth(age / Math.max(2.0, life * 0.35));
        double tail = DemonFx.smooth((t - 0.5) / 0.5);
        // The sample count follows the stream length, with a floor of 14; a stream of length 10
        // gets 30 segments.
        int n = Math.max(14, (int)(len * 3));
        Vec3 pl = null, pr = null;
        for (int i = 0; i <= n; i++) {
            // s runs from tail to head, so only the visible stretch is sampled, always with n+1
            // points.
            double s = tail + (head - tail) * i / n;
            // env is zero at s=0 and from s≈0.952 on, because the 1.05 factor reaches the clamp
            // early; this pinches both ends of the ribbon.
            double env = Math.sin(Math.PI * Math.min(1.0, s * 1.05));
            // The age term makes the waves travel along the ribbon. The cosine on the second axis,
            // at 0.8 of the frequency, adds an off-beat sway, so the path corkscrews.
            double wv = Math.sin(2 * Math.PI * waves * s - age * 0.5 + phase);
            Vec3 c = a.m_82549_(d.m_82490_(s)).m_82549_(pp[0].m_82490_(A * wv * env))
                    .m_82549_(pp[1].m_82490_(A * 0.6 * Math.cos(2 * Math.PI * waves * s * 0.8 + phase) * env));
            // wd turns around dir as s and age increase, twisting the ribbon's flat face. hw
            // shrinks the half-width to 40% where env is zero.
            double tw = s * Math.PI * 2.2 + phase + age * 0.12;
            Vec3 wd = pp[0].m_82490_(Math.cos(tw)).m_82549_(pp[1].m_82490_(Math.sin(tw)));
            double hw = W * 0.5 * (0.4 + 0.6 * env);
            Vec3 l = c.m_82546_(wd.m_82490_(hw)), r = c.m_82549_(wd.m_82490_(hw));
            // Alpha ramps from 0.4 at the tail sample to 1.0 at the head sample.
            float al = (float)(0.4 + 0.6 * ((double)i / n));
            if (pl != null) {
                DemonFx.overlay(pl, pr, r, l, ICE, al * 0.55f);
                DemonFx.glowLine(vc, m, pl, l, W * 0.08, PALE, al * 0.7f, al * 0.7f, camPos);
                DemonFx.glowLine(vc, m, pr, r, W * 0.05, ICE_GLOW, al * 0.5f, al * 0.5f, camPos);
                // On every even sample a pale shard juts out beyond the left edge and slants back
                // against dir, with a dark line along its outer side.
                if (i % 2 == 0) {
                    Vec3 sh = l.m_82549_(wd.m_82490_(-W * (0.15 + rnd.nextDouble() * 0.3))).m_82549_(dir.m_82490_(-W * 0.2));
                    DemonFx.tri(pl, l, sh, PALE, al * 0.85f);
                    DemonFx.inkLine(l, sh, W * 0.02, DEEP_BLUE, al * 0.6f, camPos);
                }
            }
            pl = l; pr = r;
        }
    }

    /** Icicle Rain: ice daggers dropping in a scattered shower, splashing on landing. */
    static void icicles(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        double R = p[3], H = p[5];
        // p[3] is the scatter radius, p[4] the icicle count and p[5] the drop height.
        int n = Math.max(1, (int)p[4]);
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / (float)life;
        float fade = DemonFx.fadeOut(t, 0.8f);

        for (int i = 0; i < n; i++) {
            // Taking the square root of the uniform value spreads icicles evenly over the disc's
            // area instead of crowding them at the centre.
            double a = rnd.nextDouble() * Math.PI * 2, r = Math.sqrt(rnd.nextDouble()) * R;
            // Each icicle starts at some point within the first 40% of life.
            double delay = rnd.nextDouble() * life * 0.4;
            double L = 1.0 + rnd.nextDouble() * 1.6;
            double tilt = (rnd.nextDouble() - 0.5) * 0.35;
            // All random values, including the three splash bearings, are drawn before the
            // not-yet-started check. So each icicle keeps the same values in every frame, no
            // matter which ones have begun.
            double[] sb = {rnd.nextDouble() * 6.28, rnd.nextDouble() * 6.28, rnd.nextDouble() * 6.28};
            // k is 0 when the icicle starts and 1 five age units later, when it lands; it keeps
            // rising after that.
            double k = (age - delay) / 5.0;
            if (k <= 0) continue;
            Vec3 ground = c.m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
            double fall = Math.min(1.0, k);
            // The tip falls on a quadratic curve from H to ground level, then sinks 0.35 L below
            // it. For H=6, L=2 and k=0.5: 6*(1-0.25) - 0.7*0.5 = 4.15 above the ground.
            Vec3 tip = ground.m_82520_(0, H * (1.0 - fall * fall) - L * 0.35 * Math.min(1.0, k), 0);
            // The base sits L above the tip and leans by the tilt, so the point faces down.
            Vec3 base = tip.m_82520_(Math.sin(tilt) * L, L, Math.cos(tilt) * L * 0.3);
            Vec3 across = base.m_82546_(tip).m_82537_(camPos.m_82546_(tip));
            if (across.m_82556_() < 1e-10) continue;
            across = across.m_82541_();
            kite(base, tip, across, L * 0.12, ICE, fade * 0.92f, camPos, true);
            DemonFx.glowLine(vc, m, base, tip, L * 0.02, PALE, fade * 0.8f, fade * 0.3f, camPos);
            // While the icicle falls, a streak fades in from 1.5 L above its base as a motion
            // trail.
            if (k < 1.0) DemonFx.glowLine(vc, m, base.m_82520_(0, L * 1.5, 0), base, L * 0.04, ICE_GLOW, 0f, fade * 0.35f, camPos);
            // The splash plays from k=1 to k=2.2, which is six age units, while s goes from 0 to
            // 1.
            if (k >= 1.0 && k < 2.2) {
                double s = (k - 1.0) / 1.2;
                for (int j = 0; j < 3; j++) {
                    double b = sb[j];
                    // Droplets move 0.8 s out along their bearings on a small rising-and-falling
                    // arc and fade as s nears 1.
                    Vec3 sp = ground.m_82520_(Math.cos(b) * s * 0.8, 0.1 + s * 0.4 - s * s * 0.3, Math.sin(b) * s * 0.8);
                    DemonFx.tri(sp, sp.m_82520_(0.08, 0.12, 0), sp.m_82520_(-0.06, 0.05, 0.08), PALE, (float)(1 - s) * fade);
                }
            }
        }
    }

    /** Ice Statue: a large translucent guardian built from flat ice plates; the
     *  bodhi variant uses a wider profile and adds a crown of spikes and joined hands. */
    static void iceStatue(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 base = new Vec3(fx.x(), fx.y(), fx.z());
        // A p[4] above 0.5 selects the bodhi variant; p[3] sets the final height.
        boolean bodhi = p[4] > 0.5;
        // Height grows from zero with age/10; while it is below 0.05, nothing is drawn.
        double H = p[3] * DemonFx.smooth(age / 10.0);
        if (H < 0.05) return;
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();
        Vec3 right = DemonFx.vec(cam.m_252775_()).m_82490_(-1.0);
        Vec3 up = new Vec3(0, 1, 0);
        // horizontal basis from the reversed look vector
        right = new Vec3(right.f_82479_, 0, right.f_82481_);
        // Looking straight up or down leaves almost no horizontal part to normalise, so the x axis
        // is used instead. Either way the statue stays upright.
        right = (right.m_82556_() < 1e-6) ? new Vec3(1, 0, 0) : right.m_82541_();

        float t = age / (float)life;
        float fade = DemonFx.fadeOut(t, 0.8f);
        float a = fade * 0.82f;

        // main mass profile: {height fraction, half-width}
        double[][] prof = bodhi
                ? new double[][]{{0.00, 0.30}, {0.15, 0.24}, {0.35, 0.20}, {0.55, 0.27}, {0.66, 0.30}, {0.72, 0.12}}
                : new double[][]{{0.00, 0.10}, {0.20, 0.13}, {0.45, 0.17}, {0.58, 0.26}, {0.64, 0.24}, {0.70, 0.08}};
        // Each pair of neighbouring profile rows makes one band, five in all, scaled by H. For
        // example, the plain profile's widest row reaches 0.26 H to each side at 58% height.
        Vec3 pl = null, pr = null;
        for (double[] pt : prof) {
            Vec3 ctr = base.m_82549_(up.m_82490_(H * pt[0]));
            Vec3 l = ctr.m_82546_(right.m_82490_(H * pt[1])), r = ctr.m_82549_(right.m_82490_(H * pt[1]));
            if (pl != null) {
                DemonFx.overlay(pl, pr, r, l, ICE, a);
                DemonFx.inkLine(pl, l, H * 0.006, DEEP_BLUE, a, camPos);
                DemonFx.inkLine(pr, r, H * 0.006, DEEP_BLUE, a, camPos);
                // inner glow strip
                DemonFx.glowLine(vc, m, pl.m_82549_(pr).m_82490_(0.5), l.m_82549_(r).m_82490_(0.5),
                        H * 0.01, PALE, fade * 0.4f, fade * 0.4f, camPos);
            }
            pl = l; pr = r;
        }
        // head
        Vec3 head = base.m_82549_(up.m_82490_(H * 0.80));
        // The head is an ellipse 0.13 H in vertical radius and 0.10 H across, drawn as 18 fan
        // triangles around its centre.
        double hr = H * 0.10, hh = H * 0.13;
        int seg = 18; Vec3 prev = null;
        // Running the loop up to i = seg repeats the starting angle as 2π, which closes the ring.
        for (int i = 0; i <= seg; i++) {
            double ang = 2 * Math.PI * i / seg;
            Vec3 q = head.m_82549_(right.m_82490_(Math.cos(ang) * hr)).m_82549_(up.m_82490_(Math.sin(ang) * hh));
            if (prev != null) {
                DemonFx.tri(head, prev, q, ICE, a);
                DemonFx.inkLine(prev, q, H * 0.006, DEEP_BLUE, a, camPos);
            }
            prev = q;
        }
        // hollow eyes
        for (int e = -1; e <= 1; e += 2) {
            // Each eye is a pair of short dark strokes meeting below the eye centre in a V, one
            // eye to either side at 0.42 of the head radius.
            Vec3 ec = head.m_82549_(right.m_82490_(e * hr * 0.42)).m_82549_(up.m_82490_(hh * 0.05));
            DemonFx.inkLine(ec.m_82546_(right.m_82490_(hr * 0.22)), ec.m_82549_(up.m_82490_(-hh * 0.08)), H * 0.004, DEEP_BLUE, a, camPos);
            DemonFx.inkLine(ec.m_82549_(up.m_82490_(-hh * 0.08)), ec.m_82549_(right.m_82490_(hr * 0.22)), H * 0.004, DEEP_BLUE, a, camPos);
        }
        // forehead gem
        Vec3 gem = head.m_82549_(up.m_82490_(hh * 0.45));
        DemonFx.tri(gem.m_82549_(up.m_82490_(hh * 0.12)), gem.m_82546_(right.m_82490_(hr * 0.1)), gem.m_82549_(right.m_82490_(hr * 0.1)), PALE, fade);
        DemonFx.tri(gem.m_82546_(up.m_82490_(hh * 0.12)), gem.m_82546_(right.m_82490_(hr * 0.1)), gem.m_82549_(right.m_82490_(hr * 0.1)), PALE, fade);
        // mouth
        DemonFx.inkLine(head.m_82549_(up.m_82490_(-hh * 0.5)).m_82546_(right.m_82490_(hr * 0.15)),
                head.m_82549_(up.m_82490_(-hh * 0.5)).m_82549_(right.m_82490_(hr * 0.15)), H * 0.004, DEEP_BLUE, a, camPos);

        // strands hanging down from both sides of the head
        for (int s = -1; s <= 1; s += 2) for (int k = 0; k < 3; k++) {
            // Three strands per side start near the top of the head and hang outward and down,
            // each one starting wider and ending lower than the one before.
            Vec3 h0 = head.m_82549_(right.m_82490_(s * hr * (0.7 + k * 0.15))).m_82549_(up.m_82490_(hh * 0.5));
            Vec3 h1 = head.m_82549_(right.m_82490_(s * hr * (1.3 + k * 0.25))).m_82546_(up.m_82490_(H * (0.18 + k * 0.06)));
            Vec3 h2 = h1.m_82549_(right.m_82490_(s * hr * 0.6)).m_82546_(up.m_82490_(H * 0.14));
            DemonFx.glowLine(vc, m, h0, h1, H * 0.012, PALE, a, a, camPos);
            DemonFx.glowLine(vc, m, h1, h2, H * 0.01, PALE, a, a * 0.4f, camPos);
            DemonFx.inkLine(h0, h1, H * 0.004, DEEP_BLUE, a * 0.7f, camPos);
        }
        if (bodhi) {
            // fan of spikes above the head
            for (int k = 0; k < 7; k++) {
                // Seven spikes fan out from -60 to +60 degrees in 20-degree steps, each 0.12 H
                // long.
                double ang = Math.toRadians(-60 + k * 20);
                Vec3 b = head.m_82549_(up.m_82490_(hh * 0.8));
                Vec3 tip = b.m_82549_(right.m_82490_(Math.sin(ang) * H * 0.12)).m_82549_(up.m_82490_(Math.cos(ang) * H * 0.12));
                kite(b, tip, right, H * 0.025, PALE, a, camPos, true);
            }
            // joined hands
            Vec3 hands = base.m_82549_(up.m_82490_(H * 0.50));
            // The joined hands are a single kite running from 0.06 H below mid-height to 0.12 H
            // above it.
            kite(hands.m_82546_(up.m_82490_(H * 0.06)), hands.m_82549_(up.m_82490_(H * 0.12)), right, H * 0.05, PALE, a, camPos, true);
        }
        // glinting facets
        for (int i = 0; i < 8; i++) {
            // Facet positions are drawn before the phase check so they stay in place. Each facet
            // glints for a quarter of its cycle, which lasts 4/0.3 age units.
            Vec3 g = base.m_82549_(up.m_82490_(H * (0.1 + rnd.nextDouble() * 0.6)))
                    .m_82549_(right.m_82490_((rnd.nextDouble() - 0.5) * H * 0.3));
            double ph = (age * 0.3 + i) % 4.0;
            if (ph > 1.0) continue;
            float al = (float)Math.sin(Math.PI * ph) * fade;
            DemonFx.glowLine(vc, m, g.m_82546_(right.m_82490_(H * 0.03)), g.m_82549_(right.m_82490_(H * 0.03)), H * 0.005, PALE, al, al, camPos);
        }
    }

    /** Ice Vine: a curved frost vine growing toward the stored offset, sprouting leaves. */
    static void iceVine(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        // p[0..2] give the vine's end as an offset from its start, and p[3] gives its thickness.
        Vec3 tipT = a.m_82520_(p[0], p[1], p[2]);
        double T = p[3];
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // head grows from zero over at least 2 age units or a quarter of life, and limits how far
        // along the curve is drawn.
        double head = DemonFx.smooth(age / Math.max(2.0, life * 0.25));
        float fade = DemonFx.fadeOut(t, 0.7f);
        Vec3 d = tipT.m_82546_(a);
        Vec3[] pp = DemonFx.perp(d.m_82541_());
        double bend = (rnd.nextDouble() - 0.5) * 2.0;
        // The control point is the midpoint pushed sideways by up to 0.3 of the length and raised
        // by 0.2 of it, which bends the vine into an arch. The seeded bend picks the side.
        Vec3 ctrl = a.m_82549_(d.m_82490_(0.5)).m_82549_(pp[0].m_82490_(bend * d.m_82553_() * 0.3)).m_82520_(0, d.m_82553_() * 0.2, 0);

        int n = 20; Vec3 prev = null;
        for (int i = 0; i <= n; i++) {
            double s = head * i / n, u = 1 - s;
            // The quadratic Bézier runs from a through ctrl to tipT. The 21 samples always span
            // the grown part, so the vine lengthens smoothly rather than gaining points one by
            // one.
            Vec3 pt = a.m_82490_(u * u).m_82549_(ctrl.m_82490_(2 * u * s)).m_82549_(tipT.m_82490_(s * s));
            if (prev != null) {
                DemonFx.glowLine(vc, m, prev, pt, T, ICE, fade * 0.85f, fade * 0.85f, camPos);
                DemonFx.inkLine(prev, pt, T * 0.3, DEEP_BLUE, fade * 0.5f, camPos);
                // A leaf grows at every fourth sample, i = 4, 8, 12, 16 and 20. It is set off
                // along the second perpendicular and forward along the stem.
                if (i % 4 == 0) {
                    Vec3 dd = pt.m_82546_(prev).m_82541_();
                    Vec3 leaf = pt.m_82549_(pp[1].m_82490_(T * 6)).m_82549_(dd.m_82490_(T * 3));
                    Vec3 across = leaf.m_82546_(pt).m_82537_(camPos.m_82546_(pt));
                    // A leaf pointing at the camera is skipped, because its width direction can't
                    // be normalised.
                    if (across.m_82556_() > 1e-10)
                        kite(pt, leaf, across.m_82541_(), T * 2.2, PALE, fade * 0.85f, camPos, true);
                }
            }
            prev = pt;
        }
    }

    /** Ice Shards: a burst of spinning ice shards flung outward that then sink. */
    static void iceShards(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        double R = p[3];
        // p[3] scales how far the shards fly and p[4] sets how many there are.
        int n = Math.max(1, (int)p[4]);
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();
        float t = age / (float)life;
        float fade = DemonFx.fadeOut(t, 0.6f);
        for (int i = 0; i < n; i++) {
            // Elevation spans about -0.36 to 0.84 radians, so most shards fly level or upward.
            double a = rnd.nextDouble() * Math.PI * 2, el = (rnd.nextDouble() - 0.3) * 1.2;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(el), Math.sin(el), Math.sin(a) * Math.cos(el));
            double sp = R * (0.5 + rnd.nextDouble() * 0.6);
            // k eases from 0 to 1 over the life (t=0.5 gives 0.75). The subtracted t² term lowers
            // the shards by 0.4 R by the end.
            double k = 1.0 - Math.pow(1.0f - t, 2.0); // decelerate then fall
            Vec3 at = c.m_82549_(dir.m_82490_(sp * k)).m_82520_(0, -t * t * R * 0.4, 0);
            double sz = 0.12 + rnd.nextDouble() * 0.16;
            // Each shard spins at its own rate. All of its random values are drawn before the
            // visibility check, so they stay fixed from frame to frame.
            double spin = age * (0.3 + rnd.nextDouble() * 0.4) + rnd.nextDouble() * 6;
            Vec3 ax = new Vec3(Math.cos(spin), Math.sin(spin * 0.7), Math.sin(spin));
            Vec3 across = ax.m_82537_(camPos.m_82546_(at));
            if (across.m_82556_() < 1e-10) continue;
            across = across.m_82541_();
            // Every third shard is pale, and every other shard is outlined.
            kite(at.m_82546_(ax.m_82490_(sz)), at.m_82549_(ax.m_82490_(sz)), across, sz * 0.4,
                    (i % 3 == 0) ? PALE : ICE, fade * 0.9f, camPos, i % 2 == 0);
        }
    }

    static final float[] WOOD_FRAME = {0.22f, 0.12f, 0.06f};
    static final float[] PAPER      = {0.95f, 0.91f, 0.80f};
    static final float[] PAINT      = {0.30f, 0.36f, 0.30f};
    static final float[] PLANK      = {0.55f, 0.36f, 0.18f};
    static final float[] PLANK_LIGHT = {0.68f, 0.47f, 0.25f};

    /** A flat panel quad from corner bl, spanned by right vector r (length w) and up (h). */
    private static void panel(Vec3 bl, Vec3 r, Vec3 up, double w, double h,
                              float[] col, float alpha) {
        // The corners go bl, bottom-right, top-right, top-left, so the quad never crosses itself.
        DemonFx.overlay(bl, bl.m_82549_(r.m_82490_(w)), bl.m_82549_(r.m_82490_(w)).m_82549_(up.m_82490_(h)),
                bl.m_82549_(up.m_82490_(h)), col, alpha);
    }

    /** One fusuma door: plain-paper panel with a wood frame, thin ink grid and
     *  ink-wash painting. */
    private static void fusumaDoor(Vec3 bl, Vec3 r, Vec3 up, Vec3 n,
                                   double w, double h, float alpha, Random rnd, Vec3 camPos) {
        // The paper is inset by fw on every side, so the wood panel behind it shows as a frame 7%
        // of the door width wide.
        double fw = w * 0.07; // frame width
        // solid wood back face forms the visible frame ring
        panel(bl, r, up, w, h, WOOD_FRAME, alpha);
        // Layers step forward along n so they don't overlap: paper at 0.010, the grid at 0.020,
        // the painting at 0.030 and the finger-pull at 0.03.
        Vec3 in = bl.m_82549_(r.m_82490_(fw)).m_82549_(up.m_82490_(fw)).m_82549_(n.m_82490_(0.010));
        panel(in, r, up, w - 2 * fw, h - 2 * fw, PAPER, alpha);
        // thin ink grid: 2 verticals + 3 horizontals
        Vec3 nn = n.m_82490_(0.020);
        // The verticals split the paper into thirds and the horizontals split it into quarters.
        for (int i = 1; i <= 2; i++) { // verticals
            Vec3 a = in.m_82549_(r.m_82490_((w - 2 * fw) * i / 3.0)).m_82549_(nn);
            DemonFx.inkLine(a, a.m_82549_(up.m_82490_(h - 2 * fw)), w * 0.012, WOOD_FRAME, alpha * 0.8f, camPos);
        }
        for (int i = 1; i <= 3; i++) { // horizontals
            Vec3 a = in.m_82549_(up.m_82490_((h - 2 * fw) * i / 4.0)).m_82549_(nn);
            DemonFx.inkLine(a, a.m_82549_(r.m_82490_(w - 2 * fw)), w * 0.012, WOOD_FRAME, alpha * 0.8f, camPos);
        }
        // ink-wash painting: a stepped rising ridge
        Vec3 m0 = in.m_82549_(up.m_82490_(h * 0.18)).m_82549_(nn.m_82490_(1.5));
        // The ridge starts at the left end of the painting band and climbs through five random
        // heights between 6% and 22% of h.
        double px = 0, py = 0;
        for (int k = 1; k <= 5; k++) {
            double x = (w - 2 * fw) * k / 5.0, y = h * (0.06 + rnd.nextDouble() * 0.16);
            DemonFx.inkLine(m0.m_82549_(r.m_82490_(px)).m_82549_(up.m_82490_(py)), m0.m_82549_(r.m_82490_(x)).m_82549_(up.m_82490_(y)),
                    w * 0.020, PAINT, alpha * 0.85f, camPos);
            px = x; py = y;
        }
        // finger-pull
        Vec3 hc = bl.m_82549_(r.m_82490_(w * 0.85)).m_82549_(up.m_82490_(h * 0.48)).m_82549_(n.m_82490_(0.03));
        DemonFx.overlay(hc.m_82546_(r.m_82490_(w * 0.04)), hc.m_82549_(up.m_82490_(w * 0.06)),
                hc.m_82549_(r.m_82490_(w * 0.04)), hc.m_82546_(up.m_82490_(w * 0.06)), WOOD_FRAME, alpha);
    }

    /** Fusuma paper doors: two plain-paper doors with wood frames and ink-wash
     *  sliding shut from the sides, with a slam flash on impact. */
    static void fusuma(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        // p[0] is the yaw in degrees. n is the way the doors face and r runs along them, at right
        // angles to n.
        double yaw = Math.toRadians(p[0]);
        Vec3 n = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 r = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 up = new Vec3(0, 1, 0);
        double W = p[3], H = p[4];
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // close goes from 0 to 1 over the first 28% of life and speeds up as it goes, like a slam;
        // t=0.14 gives 0.25.
        double close = Math.pow(Math.min(1.0, t / 0.28), 2.0); // slide shut
        // Once shut, both doors rattle together until 40% of life.
        double shake = (t > 0.28 && t < 0.40) ? Math.sin(age * 3f) * 0.04 * W : 0; // impact rattle
        // Alpha fades in over the first 2 age units.
        float alpha = (float)Math.min(1.0, age / 2.0) * DemonFx.fadeOut(t, 0.75f);
        // gap starts at 1.2 W and shrinks to 0.
        double gap = W * 1.2 * (1.0 - close);
        // left door flies in from the left edge, right door from the right
        Vec3 left = c.m_82546_(r.m_82490_(W + gap)).m_82549_(r.m_82490_(shake));
        // The left door spans c-(W+gap) to c-gap along r and the right door spans c+gap to
        // c+W+gap, so their inner edges meet at c.
        Vec3 right = c.m_82549_(r.m_82490_(gap)).m_82546_(r.m_82490_(shake));
        // Both doors get generators seeded from p[6], and rnd is still unused here, so both
        // ink-wash ridges come out the same.
        fusumaDoor(left, r, up, n, W, H, alpha, new Random((long)p[6]), camPos);
        fusumaDoor(right, r, up, n, W, H, alpha, rnd, camPos);

        // slam: radial rays and a white vertical flash column at the seam during impact
        if (t > 0.26 && t < 0.45) {
            // The flash strength k falls from 1 at t=0.26 to 0 at t=0.45.
            float k = (float)(1.0 - (t - 0.26) / 0.19);
            Vec3 mid = c.m_82549_(up.m_82490_(H * 0.5));
            for (int i = 0; i < 6; i++) {
                double a = 2 * Math.PI * i / 6;
                // The rays lie in the plane of up and n, so they spray out of the doors' faces at
                // the seam.
                Vec3 d = up.m_82490_(Math.sin(a)).m_82549_(n.m_82490_(Math.cos(a)));
                DemonFx.glowLine(vc, m, mid.m_82549_(d.m_82490_(H * 0.2)), mid.m_82549_(d.m_82490_(H * 0.55)),
                        H * 0.02, PALE, k * 0.8f, 0f, camPos);
            }
            DemonFx.glowLine(vc, m, c, c.m_82549_(up.m_82490_(H)), W * 0.08, PALE, k * 0.7f, k * 0.7f, camPos);
        }
    }

    /** Wooden wall: a plank wall pushed forward along the yaw, with two dark strap
     *  bands and uneven plank tops; shimmers while it travels. */
    static void woodWall(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam) {
        float[] p = fx.p();
        double yaw = Math.toRadians(p[0]);
        // f is the direction the wall is pushed, and r runs along the wall.
        Vec3 f = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 r = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        Vec3 up = new Vec3(0, 1, 0);
        // p[3] is the width, p[4] the height and p[5] the distance the wall travels.
        double W = p[3], H = p[4], travel = p[5];
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // The cubic ease-out covers most of the travel early and stops at 35% of life; t=0.175
        // gives 1-0.5³=0.875.
        double move = 1.0 - Math.pow(1.0 - Math.min(1.0, t / 0.35), 3.0); // ease-out travel
        float alpha = (float)Math.min(1.0, age / 1.5) * DemonFx.fadeOut(t, 0.7f);
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z()).m_82549_(f.m_82490_(travel * move)); // floor centre
        Vec3 bl = c.m_82546_(r.m_82490_(W / 2));

        // Planks are about 0.55 wide, with at least three; W=4 gives 7 planks, each about 0.571
        // wide.
        int planks = Math.max(3, (int)(W / 0.55));
        double pw = W / planks;
        for (int i = 0; i < planks; i++) {
            Vec3 b = bl.m_82549_(r.m_82490_(pw * i));
            // Plank heights vary between 94% and 100% of H, and the seeded draws keep them the
            // same each frame.
            double hh = H * (0.94 + rnd.nextDouble() * 0.06); // uneven plank top
            panel(b, r, up, pw, hh, (i % 2 == 0) ? PLANK : PLANK_LIGHT, alpha);
            DemonFx.inkLine(b.m_82549_(f.m_82490_(-0.01)), b.m_82549_(up.m_82490_(hh)).m_82549_(f.m_82490_(-0.01)),
                    pw * 0.04, WOOD_FRAME, alpha, camPos);
            // knots
            for (int k = 0; k < 2; k++) {
                double y = hh * (0.2 + rnd.nextDouble() * 0.6), x = pw * (0.2 + rnd.nextDouble() * 0.6);
                Vec3 g0 = b.m_82549_(r.m_82490_(x)).m_82549_(up.m_82490_(y)).m_82549_(f.m_82490_(-0.02));
                DemonFx.inkLine(g0, g0.m_82549_(up.m_82490_(hh * 0.15)), pw * 0.02, WOOD_FRAME, alpha * 0.5f, camPos);
            }
        }
        // two strap bands
        for (double y : new double[]{0.18, 0.82}) {
            // Each band is 0.30 tall, centred at 18% or 82% of H, and set 0.04 against f so it
            // lies over the planks.
            Vec3 b = bl.m_82549_(up.m_82490_(H * y - 0.15)).m_82549_(f.m_82490_(-0.04));
            panel(b, r, up, W, 0.30, WOOD_FRAME, alpha);
        }
        // barrier shimmer
        if (t < 0.4) {
            // For the first 40% of life, five streaks 2.5 long trail behind the wall along -f,
            // fading to zero at t=0.4.
            float k = (float)(1 - t / 0.4);
            for (int i = 0; i < 5; i++) {
                Vec3 a = bl.m_82549_(r.m_82490_(W * (i + 0.5) / 5)).m_82549_(up.m_82490_(H * (0.2 + 0.15 * i)))
                        .m_82549_(f.m_82490_(-0.1));
                DemonFx.glowLine(vc, m, a.m_82546_(f.m_82490_(2.5)), a, 0.05, PALE, 0f, k * 0.5f, camPos);
            }
        }
    }

    /** Body blades: a squall of curved dark blades with glowing edges, lashed out
     *  around the anchor. */
    static void bodyBlades(VertexConsumer vc, Matrix4f m, FxPacket fx, float age, int life, Camera cam, float partial) {
        float[] p = fx.p();
        // p[0] carries the id of the entity to follow, plus one.
        Vec3 c = anchor(fx, p[0], partial);
        double L = p[3];
        int n = Math.max(1, (int)p[4]);
        Random rnd = new Random((long)p[6]);
        Vec3 camPos = cam.m_90583_();

        float t = age / (float)life;
        // Blades extend over 3 age units, and their length also pulses by 6% with a different
        // phase for each blade.
        double ext = DemonFx.smooth(age / 3.0);
        float fade = DemonFx.fadeOut(t, 0.7f);

        for (int k = 0; k < n; k++) {
            // Elevation spans -0.455 to 0.845 radians. All of a blade's random values are drawn
            // before its segment loop, so its shape stays the same in every frame.
            double a = rnd.nextDouble() * Math.PI * 2, el = (rnd.nextDouble() - 0.35) * 1.3;
            Vec3 dir = new Vec3(Math.cos(a) * Math.cos(el), Math.sin(el), Math.sin(a) * Math.cos(el));
            Vec3[] pp = DemonFx.perp(dir);
            double curve = (rnd.nextDouble() - 0.5) * 0.8;
            double len = L * (0.5 + rnd.nextDouble() * 0.7) * ext * (1 + 0.06 * Math.sin(age * 0.9 + k));
            Vec3 b = c.m_82549_(dir.m_82490_(0.3)).m_82520_(0, (rnd.nextDouble() - 0.5) * 1.2, 0);
            int seg = 8; Vec3 prev = null, prevE = null;
            for (int i = 0; i <= seg; i++) {
                double s = (double)i / seg;
                // The blade curves sideways with s², so it is straight at the root and bends most
                // near the tip.
                Vec3 pt = b.m_82549_(dir.m_82490_(len * s)).m_82549_(pp[0].m_82490_(curve * len * s * s));
                // Width tapers from 0.06 len at the root to 0.006 len at the tip.
                double w = len * 0.06 * (1 - s * 0.9);
                // sv is at right angles to the segment and to the view, using dir for the first
                // point. Where it is degenerate the point is skipped without updating prev.
                Vec3 sv = (prev == null ? dir : pt.m_82546_(prev)).m_82537_(camPos.m_82546_(pt));
                if (sv.m_82556_() < 1e-10) continue;
                sv = sv.m_82541_();
                Vec3 edge = pt.m_82549_(sv.m_82490_(w));
                if (prev != null) {
                    // The dark body runs from the centre line out to the glowing edge on sv's side
                    // and 0.4 w past the centre line on the other side, so the blade is one-sided.
                    DemonFx.overlay(prev, prevE, edge, pt.m_82546_(sv.m_82490_(w * 0.4)),
                            FLESH, fade * 0.95f);
                    DemonFx.glowLine(vc, m, prevE, edge, w * 0.5, MOON_GLOW, fade * 0.7f, fade * 0.7f, camPos);
                }
                prev = pt; prevE = edge;
            }
        }
    }

    /**
     * The class holds only static methods and is never instantiated.
     */
    private DemonFx3() {}
}
