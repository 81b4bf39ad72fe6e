/*
 * Keeps a capped list of effect packets received on the client and, once per frame at the
 * after-particles stage, draws each live one as camera-relative quads into one additive glow
 * buffer. add() takes packets in: type 5 sets the screen-flash state that flashAlpha and
 * flashColor read, and every other type is queued with its arrival time. onRender ages each queued
 * effect, removes expired ones and dispatches the rest by type to the draw routines here or in
 * helper classes. The routines shown here emit geometry through quad(), which sends the shape into
 * a queue of black patches while the static darkCapture flag is set for the current effect. After
 * the glow flush, the dark patches and then the queued coloured overlay quads are drawn in a
 * separate pass, and both queues are cleared.
 */
package com.quavovia.client;

import com.quavovia.network.FxPacket;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders the FX: a single pose-stack transform (camera at origin) plus one
 * batched glow buffer.
 */
@Mod.EventBusSubscriber(modid = "quavovia", value = Dist.CLIENT)
public final class FxRenderer {

    /** Additive, depth-tested (real-world props occlude it), depth-writes off. */
    public static final RenderType GLOW = new RenderType("quavovia_glow",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 65536, false, false,
            () -> {
                // Setup runs before the batch is drawn. SRC_ALPHA/ONE blending adds each colour
                // scaled by its alpha, so overlapping glow brightens and a zero-alpha vertex adds
                // nothing.
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE);
                // Culling is off because the ribbons mirror quads across their centre line, so the
                // two halves wind in opposite directions and one would vanish with culling on.
                RenderSystem.disableCull();
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(515);
                // Depth writes are off so glow quads in the same batch never hide each other,
                // while the depth test still lets world geometry occlude them.
                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172811_);
            },
            () -> {
                // Teardown restores depth writes, culling and default blending; without it,
                // rendering that follows would inherit the additive, no-cull state.
                RenderSystem.depthMask(true);
                RenderSystem.enableCull();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableBlend();
            }) {};

    /**
     * Translucent overlay for ink effects: alpha blending, depth-tested,
     * depth-writes off so overlapping strokes blend.
     */
    public static final RenderType OVERLAY = new RenderType("quavovia_fx_overlay",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, false,
            () -> {
                // The default blend function is ordinary alpha blending, so near-black patches
                // darken what lies behind them instead of adding light.
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableCull();
                RenderSystem.enableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172811_);
            },
            () -> {
                // No blend-function reset is needed here because setup used the default one.
                RenderSystem.depthMask(true);
                RenderSystem.enableCull();
                RenderSystem.disableBlend();
            }) {};

    /**
     * Alpha-byte value marking an effect as dark ink. Dark effects are drawn
     * as near-black patches in the overlay pass with a faint crimson rim in
     * the glow buffer.
     */
    public static final int DARK_ALPHA = 2;
    /**
     * Set in onRender for each effect just before its draw call and cleared after the loop; while
     * true, quad() queues shapes as dark patches instead of drawing them normally.
     */
    static boolean darkCapture;
    /**
     * Colour given to all four corners of every queued dark patch.
     */
    static final float[] INK_BLACK = {0.03f, 0.01f, 0.04f};
    /**
     * Rim colour written to the glow buffer for dark shapes, at 40% of the alpha each corner asked
     * for.
     */
    static final float[] DARK_RIM = {0.62f, 0.08f, 0.30f};
    /** Queued dark-ink patches. */
    record DarkQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float aa, float ab,
                    float ac, float ad) {}
    /**
     * Filled by quad() during dispatch, then drained with the same pose matrix and cleared in
     * onRender after the glow flush.
     */
    static final List<DarkQuad> DARK_QUADS = new ArrayList<>();
    /** Queued solid-colour quads drawn in the overlay pass. */
    record OverlayQuad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] col, float alpha) {}
    /**
     * Filled by drawSnake for eyes and tongue without going through quad(), so darkCapture never
     * affects these; drawn after the dark patches so they sit on top of them.
     */
    static final List<OverlayQuad> OVERLAY_QUADS = new ArrayList<>();

    /**
     * Cap on queued effects; once it is reached, each new packet evicts the oldest one.
     */
    private static final int MAX_ACTIVE = 900;

    /**
     * start is the time at which add() queued the packet; seed is a per-effect float fixed at that
     * moment, which drawSpark uses to rotate its rays.
     */
    private record Active(FxPacket fx, long start, float seed) {}

    /**
     * Kept in arrival order, so index 0 is always the oldest entry; it is changed only by add,
     * onLoggingOut and onRender.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    // ---- Screen impact flash ----
    private static long flashStart = -1000;
    /**
     * Peak flash alpha, capped at 0.85 in add().
     */
    private static float flashStrength;
    private static int flashColor;
    /**
     * Starts at 1 so flashAlpha never divides by zero before the first flash; with flashStart at
     * -1000, the age is far past life and the alpha is 0.
     */
    private static int flashLife = 1;

    /** Current flash alpha — ease-out, peaks then fades. */
    public static float flashAlpha(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return 0f;
        }
        // Elapsed ticks since the flash began, plus the partial tick so it fades smoothly between
        // ticks.
        float age = (mc.f_91073_.m_46467_() - flashStart) + partialTick;
        // Before its start or after its life there is no flash.
        if (age < 0 || age >= flashLife) {
            return 0f;
        }
        // Quadratic ease-out. For example, strength 0.8, life 10 and age 5 give k = 0.5 and alpha
        // 0.8 × 0.25 = 0.2; at age 0 the full 0.8 shows.
        float k = 1f - (age / flashLife);
        return flashStrength * k * k; // quick pop, smooth tail
    }

    public static int flashColor() {
        return flashColor;
    }

    public static void add(FxPacket fx) {
        Minecraft mc = Minecraft.m_91087_();
        // Packets that arrive while there is no level are dropped, since no start time can be
        // read.
        if (mc.f_91073_ == null) {
            return;
        }
        // Type 5 is a screen flash for players within range p[4].
        if (fx.type() == 5) {
            // The flash reaches only a local player within p[4] of the effect position; type 5
            // packets never enter ACTIVE, whether or not they flash.
            if (mc.f_91074_ != null && mc.f_91074_.m_20182_().m_82554_(new Vec3(fx.x(), fx.y(), fx.z()))
                    <= fx.p()[4]) {
                flashStart = mc.f_91073_.m_46467_();
                // A new flash replaces any flash in progress; its strength comes from p[3] and is
                // capped at 0.85.
                flashStrength = Math.min(0.85f, fx.p()[3]);
                // Dark impacts flash dark.
                flashColor = (fx.color() >>> 24) == DARK_ALPHA ? 0xFF1A0012 : fx.color();
                // Life is at least 2 ticks, matching the minimum used for queued effects.
                flashLife = Math.max(2, fx.life());
            }
            return;
        }
        // Evicting index 0 drops the oldest effect so the list never exceeds MAX_ACTIVE.
        if (ACTIVE.size() >= MAX_ACTIVE) {
            ACTIVE.remove(0);
        }
        ACTIVE.add(new Active(fx, mc.f_91073_.m_46467_(), mc.f_91073_.f_46441_.m_188501_()));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears queued effects so those from the session being left do not resume drawing in the
        // next one.
        ACTIVE.clear();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires at several stages; effects are drawn only once per frame, after
        // particles. Returning here happens before the push, so no pop is owed.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Camera cam = event.getCamera();
        Vec3 cp = cam.m_90583_();
        PoseStack ps = event.getPoseStack();
        // Pushed so the camera translation below is undone by the pop at the end of this method.
        ps.m_85836_();
        // Translating by the negated camera position lets every routine pass world coordinates
        // while vertices end up camera-relative.
        ps.m_85837_(-cp.f_82479_, -cp.f_82480_, -cp.f_82481_);
        // Captured once and reused for every vertex, including queued dark and overlay quads, so
        // all of them must be drawn before the pop.
        Matrix4f m = ps.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // One consumer collects the glow geometry of every effect, so the whole glow batch is
        // drawn in a single flush.
        VertexConsumer vc = buffers.m_6299_(GLOW);

        long now = mc.f_91073_.m_46467_();
        float partial = event.getPartialTick();
        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Active a = it.next();
            // Age in ticks including the partial tick. For example, start 100, now 105 and partial
            // 0.4 give 5.4.
            float age = (now - a.start) + partial;
            // Lives below 2 are raised to 2, so each routine's reveal and fade divisions stay
            // positive.
            int life = Math.max(2, a.fx.life());
            // Expired effects are removed; an effect whose start lies more than a tick in the
            // future is removed as well.
            if (age >= life || age < -1) {
                it.remove();
                continue;
            }
            // An alpha byte of DARK_ALPHA marks the effect as dark ink.
            darkCapture = (a.fx.color() >>> 24) == DARK_ALPHA;
            // Type 5 never reaches this switch because add() handles it; unknown types draw
            // nothing but stay queued until they expire.
            switch (a.fx.type()) {
                case 0 -> drawArc(vc, m, a.fx, age, life, false);
                case 1 -> drawStreak(vc, m, a.fx, age, life, cp);
                case 2 -> drawSpark(vc, m, a.fx, age, life, cam, a.seed);
                case 3 -> drawArc(vc, m, a.fx, age, life, true);
                case 4 -> drawBolt(vc, m, a.fx, age, life, cp);
                case 6 -> drawSnake(vc, m, a.fx, age, life, cp);
                case 7 -> drawFirework(vc, m, a.fx, age, life, cp, cam);
                case 8 -> WaterFx.wave(vc, m, a.fx, age, life, cam);
                case 9 -> WaterFx.foam(vc, m, a.fx, age, life, cam);
                case 10 -> WaterFx.ripple(vc, m, a.fx, age, life, cam);
                case 11 -> WaterFx.dragon(vc, m, a.fx, age, life, cam);
                case 12 -> FireFx.flameArc(vc, m, a.fx, age, life, cam);
                case 13 -> FireFx.blaze(vc, m, a.fx, age, life, cam);
                case 14 -> FireFx.tiger(vc, m, a.fx, age, life, cam);
                case 15 -> FireFx.inferno(vc, m, a.fx, age, life, cam);
                case 16 -> MistFx.mistArc(vc, m, a.fx, age, life, cam);
                case 17 -> MistFx.cloud(vc, m, a.fx, age, life, cam);
                case 18 -> MistFx.lance(vc, m, a.fx, age, life, cam);
                case 19 -> MistFx.school(vc, m, a.fx, age, life, cam);
                case 20 -> LoveFx.whip(vc, m, a.fx, age, life, cam);
                case 21 -> LoveFx.hearts(vc, m, a.fx, age, life, cam);
                case 22 -> FireFx.sunArc(vc, m, a.fx, age, life, cam);
                case 23 -> BeastFx.claw(vc, m, a.fx, age, life, cam);
                case 24 -> BeastFx.bite(vc, m, a.fx, age, life, cam);
                case 25 -> StoneFx.ironBall(vc, m, a.fx, age, life, cam);
                case 26 -> StoneFx.cracks(vc, m, a.fx, age, life, cam);
                case 27 -> FlowerFx.petals(vc, m, a.fx, age, life, cam);
                case 28 -> FlowerFx.blossom(vc, m, a.fx, age, life, cam);
                case 29 -> InsectFx.swarm(vc, m, a.fx, age, life, cam);
                case 30 -> ThreadFx.web(vc, m, a.fx, age, life, cam);
                case 31 -> ThreadFx.dome(vc, m, a.fx, age, life, cam);
                case 32 -> ThreadFx.threads(vc, m, a.fx, age, life, cam);
                case 33 -> DemonFx.sickle(vc, m, a.fx, age, life, cam);
                case 34 -> DemonFx.sickleRing(vc, m, a.fx, age, life, cam);
                case 35 -> DemonFx.obi(vc, m, a.fx, age, life, cam);
                case 36 -> DemonFx.eyes(vc, m, a.fx, age, life, cam);
                case 37 -> DemonFx.whisper(vc, m, a.fx, age, life, cam);
                case 38 -> DemonFx.shadow(vc, m, a.fx, age, life, cam);
                case 39 -> DemonFx.shadowSlash(vc, m, a.fx, age, life, cam);
                case 40 -> DemonFx2.bloodStorm(vc, m, a.fx, age, life, cam, partial);
                case 41 -> DemonFx2.goldfish(vc, m, a.fx, age, life, cam);
                case 42 -> DemonFx2.needles(vc, m, a.fx, age, life, cam);
                case 43 -> DemonFx2.waterOrb(vc, m, a.fx, age, life, cam);
                case 44 -> DemonFx2.tentacle(vc, m, a.fx, age, life, cam);
                case 45 -> DemonFx2.fishSwarm(vc, m, a.fx, age, life, cam);
                case 46 -> DemonFx2.rings(vc, m, a.fx, age, life, cam);
                case 47 -> DemonFx2.woodDragon(vc, m, a.fx, age, life, cam);
                case 48 -> DemonFx2.gust(vc, m, a.fx, age, life, cam);
                case 49 -> DemonFx2.compass(vc, m, a.fx, age, life, cam);
                case 50 -> DemonFx2.shock(vc, m, a.fx, age, life, cam);
                case 51 -> DemonFx3.shockwave(vc, m, a.fx, age, life, cam);
                case 52 -> DemonFx3.iceLotus(vc, m, a.fx, age, life, cam);
                case 53 -> DemonFx3.frostStream(vc, m, a.fx, age, life, cam);
                case 54 -> DemonFx3.icicles(vc, m, a.fx, age, life, cam);
                case 55 -> DemonFx3.iceStatue(vc, m, a.fx, age, life, cam);
                case 56 -> DemonFx3.iceVine(vc, m, a.fx, age, life, cam);
                case 57 -> DemonFx3.iceShards(vc, m, a.fx, age, life, cam);
                case 58 -> DemonFx3.bodyBlades(vc, m, a.fx, age, life, cam, partial);
                case 59 -> DemonFx3.fusuma(vc, m, a.fx, age, life, cam);
                case 60 -> DemonFx3.woodWall(vc, m, a.fx, age, life, cam);
                case 61 -> TemariFx.temari(vc, m, a.fx, age, life, cam);
                case 62 -> TemariFx.arrows(vc, m, a.fx, age, life, cam);
                case 63 -> MuzanFx.lash(vc, m, a.fx, age, life, cam);
                case 64 -> MuzanFx.maw(vc, m, a.fx, age, life, cam);
                case 65 -> MuzanFx.briar(vc, m, a.fx, age, life, cam);
                default -> {
                }
            }
        }
        // Must be cleared before the drain loops below, which call quad(); if the flag were still
        // true, they would append to DARK_QUADS while iterating it.
        darkCapture = false;
        // Flush the additive glow, then draw the queued dark patches and
        // after them the coloured overlay quads.
        buffers.m_109912_(GLOW);
        if (!DARK_QUADS.isEmpty()) {
            VertexConsumer ov = buffers.m_6299_(OVERLAY);
            for (DarkQuad q : DARK_QUADS) {
                // Each corner keeps the 0.95-scaled alpha recorded when the shape was captured.
                quad(ov, m, q.a(), q.b(), q.c(), q.d(), INK_BLACK, q.aa(),
                        INK_BLACK, q.ab(), INK_BLACK, q.ac(),
                        INK_BLACK, q.ad());
            }
            // Flushed before clearing so the next frame starts with empty queues.
            buffers.m_109912_(OVERLAY);
            DARK_QUADS.clear();
        }
        if (!OVERLAY_QUADS.isEmpty()) {
            // A fresh consumer is requested because the previous OVERLAY batch was already
            // flushed.
            VertexConsumer ov = buffers.m_6299_(OVERLAY);
            for (OverlayQuad q : OVERLAY_QUADS) {
                quad(ov, m, q.a(), q.b(), q.c(), q.d(), q.col(), q.alpha(),
                        q.col(), q.alpha(), q.col(), q.alpha(), q.col(), q.alpha());
            }
            buffers.m_109912_(OVERLAY);
            OVERLAY_QUADS.clear();
        }
        // Pops the entry pushed above; the early returns both come before the push.
        ps.m_85849_();
    }

    /**
     * Unpacks the low 24 bits as 0xRRGGBB and ignores the top byte, which carries the dark marker.
     * For example, 0xFF8000 gives {1, 0.502, 0}.
     */
    static float[] rgb(int c) {
        return new float[]{(c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f};
    }

    /**
     * Transforms the position by the pose matrix and clamps alpha to [0, 1], so a value of 1.2
     * becomes 1 and a negative value becomes 0.
     */
    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float[] c, float a) {
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(c[0], c[1], c[2], Math.max(0, Math.min(1, a))).m_5752_();
    }

    /**
     * Corners a, b, c, d go out in order as one quad, each with its own colour and alpha; callers
     * set an alpha of 0 to fade an edge.
     */
    static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                     float[] colA, float alphaA, float[] colB, float alphaB,
                     float[] colC, float alphaC, float[] colD, float alphaD) {
        if (darkCapture) {
            // Dark ink: queue a black patch for the overlay pass and keep a
            // faint crimson rim in the glow buffer.
            DARK_QUADS.add(new DarkQuad(a, b, c, d, alphaA * 0.95f, alphaB * 0.95f,
                    alphaC * 0.95f, alphaD * 0.95f));
            // The dark branch still emits four vertices into vc, so the glow batch keeps whole
            // quads.
            vertex(vc, m, a, DARK_RIM, alphaA * 0.4f);
            vertex(vc, m, b, DARK_RIM, alphaB * 0.4f);
            vertex(vc, m, c, DARK_RIM, alphaC * 0.4f);
            vertex(vc, m, d, DARK_RIM, alphaD * 0.4f);
            return;
        }
        vertex(vc, m, a, colA, alphaA);
        vertex(vc, m, b, colB, alphaB);
        vertex(vc, m, c, colC, alphaC);
        vertex(vc, m, d, colD, alphaD);
    }

    /**
     * Linear interpolation per channel into a new array. For example, mixing red {1, 0, 0} toward
     * WHITE at 0.75 gives {1, 0.75, 0.75}.
     */
    static float[] mix(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    /**
     * Read-only; used as a vertex colour and as a target for mix, which does not change it.
     */
    private static final float[] WHITE = {1, 1, 1};

    /** Crescent slash arc; moon=true draws the wider, rising moon variant. */
    private static void drawArc(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                int life, boolean moon) {
        // p holds yaw, pitch and roll in degrees, then radius, width, half-sweep in degrees and a
        // direction sign.
        float[] p = fx.p();
        double yaw = Math.toRadians(p[0]);
        double pitch = Math.toRadians(p[1]);
        double roll = Math.toRadians(p[2]);
        double radius = p[3];
        double width = p[4];
        // Half-sweep is capped at 180 degrees, so the arc is at most a full circle.
        double half = Math.toRadians(Math.min(180f, p[5]));
        // A negative p[6] reverses the sweep; zero or positive sweeps forward.
        float dir = p[6] < 0 ? -1 : 1;
        // The moon ignores p[4] and p[5] as width and sweep; p[4] is used below as the rate at
        // which it rises per tick.
        if (moon) {
            width = radius * 0.55;
            double sweep = 150.0;
            half = Math.toRadians(sweep);
            dir = 1;
        }

        // Orthonormal basis around the facing direction.
        Vec3 f = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // right = forward × world up. When looking straight up or down the cross product vanishes,
        // so the x axis is used instead.
        Vec3 r = f.m_82537_(new Vec3(0, 1, 0));
        if (r.m_82556_() < 1.0E-6) {
            r = new Vec3(1, 0, 0);
        }
        r = r.m_82541_();
        // up = right × forward completes the basis; roll then tilts the sweep plane between right
        // and up.
        Vec3 u = r.m_82537_(f).m_82541_();
        // Side axis banked by roll about the forward axis.
        Vec3 side = r.m_82490_(Math.cos(roll)).m_82549_(u.m_82490_(Math.sin(roll)));
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        // Moving the centre upward makes the whole crescent climb p[4] blocks per tick.
        if (moon) {
            // The moon rises over time.
            c = c.m_82520_(0, p[4] * age, 0);
        }

        // Timeline: the head sweeps in over `reveal` ticks, then the arc
        // fades out while its radius grows.
        float reveal = moon ? 1.5f : Math.min(3f, life * 0.35f);
        // Fraction of the arc revealed so far, going from 0 to 1 over the reveal window.
        float head = Math.min(1f, age / reveal);
        // Fade holds at 1 during the reveal and then falls linearly. For example, with life 10,
        // reveal is min(3, 3.5) = 3; at age 6, fade = 1 − 3/7 ≈ 0.571, which becomes ≈ 0.327 once
        // squared.
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        fade *= fade;
        // The moon grows from 55% to full radius within 1.5 ticks; other arcs swell by 12% over
        // their life.
        double grow = moon ? Math.min(1.0, 0.55 + 0.45 * age / 1.5)
                : 1.0 + 0.12 * age / life;
        double rr = radius * grow;

        float[] col = rgb(fx.color());
        float[] core = mix(col, WHITE, 0.75f);
        // A half-angle above 3.1 radians means a near-complete ring, which gets a rippling profile
        // instead of tapered ends.
        boolean full = half > 3.1;
        // Segment count scales with sweep: 16 below 70 degrees (for example, 60), 28 up to a full
        // ring (for example, 90), and 40 for full rings and the moon.
        int n = full || moon ? 40 : (half < Math.toRadians(70) ? 16 : 28);
        // With n = 28 and head 0.5, 14 segments are drawn, so only the first half of the arc
        // exists yet.
        int segs = moon ? n : Math.max(1, Math.round(n * head));

        Vec3 oPrev = null;
        Vec3 iPrev = null;
        Vec3 cPrev = null;
        Vec3 hPrev = null;
        float aPrev = 0;
        for (int i = 0; i <= segs; i++) {
            // t divides by n rather than segs, so revealed segments already sit at their final
            // angles instead of stretching.
            double t = (double) i / n;
            double th = dir * (-half + 2 * half * t);
            // A full ring's width ripples between 0.5 and 1.0 times width; other arcs use sin to
            // the power 0.6, which tapers to zero at both ends.
            double prof = full ? 0.75 + 0.25 * Math.sin(4 * Math.PI * t)
                    : Math.pow(Math.sin(Math.PI * t), 0.6);
            double w = width * prof;
            Vec3 radial = f.m_82490_(Math.cos(th)).m_82549_(side.m_82490_(Math.sin(th)));
            Vec3 o = c.m_82549_(radial.m_82490_(rr));
            // The inner edge, core ridge (32% of the width inside the outer edge) and halo
            // (outside it) share one radial direction per sample.
            Vec3 inn = c.m_82549_(radial.m_82490_(rr - w));
            Vec3 cr = c.m_82549_(radial.m_82490_(rr - w * 0.32));
            Vec3 halo = c.m_82549_(radial.m_82490_(rr + width * 0.22 * prof));
            // Alpha rises from 0.4 at the tail to 1 at the head; segs is at least 1, so the
            // division is defined.
            float trail = moon ? 1f : (0.4f + 0.6f * i / segs);
            float alpha = fade * trail;

            // Quads join each sample to the previous one, so the first sample only seeds the prev
            // values.
            if (oPrev != null) {
                // Body ribbon, core ridge and outer halo.
                float fill = moon ? 0.75f : 0.0f;
                // With fill 0, the inner edge is transparent and the body fades inward from the
                // outer edge; the moon keeps its inner edge at 0.75.
                quad(vc, m, iPrev, oPrev, o, inn,
                        col, aPrev * fill, col, aPrev * 0.85f, col, alpha * 0.85f, col, alpha * fill);
                // The core's zero-alpha corners on the ridge side make a bright band that fades
                // toward the inside.
                quad(vc, m, cPrev, oPrev, o, cr,
                        core, 0, core, aPrev, core, alpha, core, 0);
                quad(vc, m, oPrev, hPrev, halo, o,
                        col, aPrev * 0.45f, col, 0, col, 0, col, alpha * 0.45f);
            }
            oPrev = o;
            iPrev = inn;
            cPrev = cr;
            hPrev = halo;
            aPrev = alpha;
        }
    }

    /** Straight tapered streak from the start point along p[0..2]. */
    private static void drawStreak(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                   int life, Vec3 camPos) {
        // p[0..2] is the displacement from the start point to the end; p[3] is the half-width.
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        double width = p[3];
        // The reveal lasts at most 2 ticks, or 30% of life for short effects.
        float reveal = Math.min(2f, life * 0.3f);
        float head = Math.min(1f, age / reveal);
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        fade *= fade;

        Vec3 mid = a.m_82549_(d.m_82490_(0.5));
        // side = direction × (camera − midpoint), so the ribbon faces the viewer. Seen end-on the
        // product vanishes and world up is used.
        Vec3 side = d.m_82537_(camPos.m_82546_(mid));
        if (side.m_82556_() < 1.0E-6) {
            side = new Vec3(0, 1, 0);
        }
        side = side.m_82541_();
        float[] col = rgb(fx.color());
        float[] core = mix(col, WHITE, 0.8f);

        int n = 16;
        Vec3 cPrev = null;
        Vec3 lPrev = null;
        Vec3 rPrev = null;
        Vec3 clPrev = null;
        Vec3 crPrev = null;
        float aPrev = 0;
        for (int i = 0; i <= n; i++) {
            // Scaling t by head packs all 17 samples into the revealed part, so a partial streak
            // still has full resolution.
            double t = (double) i / n * head;
            // t is clamped to 0.02–0.98 so the tapered ends keep a sliver of width; the streak
            // also widens by up to 30% over its life.
            double w = width * Math.pow(Math.sin(Math.PI * Math.max(0.02, Math.min(0.98, t))), 0.5)
                    * (1.0 + 0.3 * age / life);
            Vec3 cpt = a.m_82549_(d.m_82490_(t));
            Vec3 l = cpt.m_82549_(side.m_82490_(w));
            Vec3 rgt = cpt.m_82546_(side.m_82490_(w));
            Vec3 cl = cpt.m_82549_(side.m_82490_(w * 0.25));
            Vec3 cr = cpt.m_82546_(side.m_82490_(w * 0.25));
            // Alpha rises from 0.35 at the start to 1 at the end, so the streak brightens toward
            // its head.
            float alpha = fade * (0.35f + 0.65f * i / n);
            if (cPrev != null) {
                // Two wings fade to zero at their outer edges; the third quad is a core band at a
                // quarter of the width.
                quad(vc, m, cPrev, lPrev, l, cpt, col, aPrev * 0.8f, col, 0, col, 0, col, alpha * 0.8f);
                quad(vc, m, cPrev, rPrev, rgt, cpt, col, aPrev * 0.8f, col, 0, col, 0, col, alpha * 0.8f);
                quad(vc, m, clPrev, crPrev, cr, cl, core, aPrev * 0.5f, core, aPrev * 0.5f,
                        core, alpha * 0.5f, core, alpha * 0.5f);
            }
            cPrev = cpt;
            lPrev = l;
            rPrev = rgt;
            clPrev = cl;
            crPrev = cr;
            aPrev = alpha;
        }
    }

    /** Thunder bolt: jagged ribbon with branches, re-jagged every 1.5 ticks so it flickers. */
    private static void drawBolt(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                 int life, Vec3 camPos) {
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        // A zero-length bolt has no direction to build a basis from, so nothing is drawn.
        double len = d.m_82553_();
        if (len < 0.001) {
            return;
        }
        double width = p[3];
        double jag = p[4];
        // The branch count is the truncated p[5]; values below 1 draw no branches.
        int branches = (int) p[5];
        // frame changes every 1.5 ticks. Seeding from p[6] and frame repeats the same shape on
        // every render call within a frame and a new one after it, so the order of rnd calls below
        // sets the shape.
        int frame = (int) (age / 1.5f);
        Random rnd = new Random((long) p[6] * 7919L + frame * 104729L);
        float fade = 1f - age / (float) life;
        // Flicker: random brightness per frame, occasional dropout.
        float flick = 0.55f + 0.45f * rnd.nextFloat();
        float alpha = fade * flick;
        // A one-in-seven chance per frame dims the bolt to 30%.
        if (rnd.nextInt(7) == 0) {
            alpha *= 0.3f;
        }
        float[] col = rgb(fx.color());

        Vec3 dir = d.m_82490_(1.0 / len);
        // Any axis not nearly parallel to dir works for the cross product; the x axis is used when
        // dir is close to vertical.
        Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 v = dir.m_82537_(u).m_82541_();

        // About three points per block, with at least 3 segments; a length of 2 gives 6 segments.
        int n = Math.max(3, (int) (len * 3));
        Vec3[] pts = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            double env = Math.sin(Math.PI * t); // pinned at both ends
            pts[i] = a.m_82549_(d.m_82490_(t))
                    .m_82549_(u.m_82490_(rnd.nextGaussian() * jag * env))
                    .m_82549_(v.m_82490_(rnd.nextGaussian() * jag * env));
        }
        strip(vc, m, pts, width, col, alpha, camPos);
        for (int b = 0; b < branches; b++) {
            // nextInt gives 0 to n − 2, so branches start at an inner point (1 to n − 1), never at
            // the bolt's ends.
            int start = 1 + rnd.nextInt(Math.max(1, n - 1));
            Vec3 bd = dir.m_82549_(u.m_82490_(rnd.nextGaussian() * 1.2)).m_82549_(v.m_82490_(rnd.nextGaussian() * 1.2)).m_82541_();
            // Each branch runs 15–35% of the bolt length in 3 segments, with less jitter than the
            // main bolt.
            double bl = len * (0.15 + rnd.nextDouble() * 0.2);
            int bn = 3;
            Vec3[] bp = new Vec3[bn + 1];
            bp[0] = pts[start];
            for (int i = 1; i <= bn; i++) {
                bp[i] = bp[i - 1].m_82549_(bd.m_82490_(bl / bn))
                        .m_82549_(u.m_82490_(rnd.nextGaussian() * jag * 0.4))
                        .m_82549_(v.m_82490_(rnd.nextGaussian() * jag * 0.4));
            }
            // Branches are 55% as wide and 80% as bright as the main bolt.
            strip(vc, m, bp, width * 0.55, col, alpha * 0.8f, camPos);
        }
    }

    /** Firework colour palettes, chosen by p[5]. */
    private static final float[][][] FIREWORK_PALETTES = {
            // 0: warm
            {{1, 0.82f, 0.30f}, {1, 0.45f, 0.15f}, {1, 0.95f, 0.70f}, {1, 0.30f, 0.25f}},
            // 1: multicolour
            {{1, 0.35f, 0.60f}, {0.35f, 0.85f, 1f}, {1, 0.85f, 0.25f}, {0.55f, 1f, 0.45f}, {0.80f, 0.50f, 1f}},
            // 2: white
            {{1, 1, 1}, {1, 0.90f, 0.55f}, {0.85f, 0.95f, 1f}}
    };

    /** Firework burst: rays of streaks spreading out from the centre and drooping. */
    private static void drawFirework(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                     int life, Vec3 camPos, Camera cam) {
        float[] p = fx.p();
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        // p[3] is the radius, p[4] the ray count (at least 6), p[5] the palette index clamped to
        // the table, and p[6] the seed.
        double radius = p[3];
        int rays = Math.max(6, (int) p[4]);
        float[][] pal = FIREWORK_PALETTES[Math.max(0, Math.min(FIREWORK_PALETTES.length - 1, (int) p[5]))];
        // A fixed seed gives each ray the same direction, colour and length on every frame.
        Random rnd = new Random((long) p[6] * 31L);
        float t = age / (float) life;

        // Fast ease-out spread; the burst sags as it spreads.
        double reach = radius * (1 - Math.pow(1 - Math.min(1, t * 1.6), 3));
        // Reach eases out over the first 62.5% of life. For example, at t = 0.25, 1 − 0.6³ = 0.784
        // of the radius; the droop grows quadratically to 35% of the radius.
        double droop = radius * 0.35 * t * t;
        // Full brightness up to 55% of life, then a linear fade to zero at the end.
        float fade = t < 0.55f ? 1f : 1f - (t - 0.55f) / 0.45f;
        boolean twinkle = t > 0.5f;

        for (int i = 0; i < rays; i++) {
            // Uniform sphere directions.
            double u = rnd.nextDouble() * 2 - 1;
            // A uniform height u and angle th give directions spread evenly over the sphere.
            double th = rnd.nextDouble() * Math.PI * 2;
            double sq = Math.sqrt(1 - u * u);
            Vec3 dir = new Vec3(sq * Math.cos(th), u, sq * Math.sin(th));
            float[] col = pal[rnd.nextInt(pal.length)];
            // Each ray reaches 75–110% of the current reach.
            double len = reach * (0.75 + rnd.nextDouble() * 0.35);
            Vec3 head = c.m_82549_(dir.m_82490_(len)).m_82520_(0, -droop, 0);
            // Tail points toward the centre — a streak flying outward.
            Vec3 tailP = c.m_82549_(dir.m_82490_(Math.max(0, len - radius * 0.45))).m_82520_(0, -droop * 0.6, 0);
            // During the twinkle phase, every third ray, shifting with the integer age, drops to
            // 35%.
            float a = fade * ((twinkle && ((int) age + i) % 3 == 0) ? 0.35f : 1f);

            // side is perpendicular to both the streak and the view direction; it is degenerate
            // when the streak points at the camera, and that ray is skipped.
            Vec3 side = head.m_82546_(tailP).m_82537_(camPos.m_82546_(head));
            if (side.m_82556_() < 1.0E-9) {
                continue;
            }
            // The streak's half-width at the head is 3.5% of the radius.
            side = side.m_82541_().m_82490_(radius * 0.035);
            // Streak body: transparent at the tail, full at the head.
            quad(vc, m, tailP, tailP, head.m_82549_(side), head.m_82546_(side),
                    col, 0, col, 0, col, a, col, a);
            // White-hot cross at the head.
            Vec3 s2 = side.m_82490_(2.2);
            // up runs along the streak, so the head cross has one arm along the ray and one across
            // it.
            Vec3 up = head.m_82546_(tailP).m_82541_().m_82490_(radius * 0.08);
            quad(vc, m, head.m_82546_(s2), head.m_82549_(up), head.m_82549_(s2), head.m_82546_(up),
                    WHITE, a, WHITE, a * 0.6f, WHITE, a, WHITE, a * 0.6f);
        }
        // Initial flash cross that fades within the first third.
        if (t < 0.35f) {
            float k = 1f - t / 0.35f;
            Vector3f lv = cam.m_252775_();
            Vector3f uv = cam.m_253028_();
            Vec3 l = new Vec3(lv.x(), lv.y(), lv.z()).m_82490_(radius * 0.6 * (0.5 + t));
            Vec3 u = new Vec3(uv.x(), uv.y(), uv.z()).m_82490_(radius * 0.6 * (0.5 + t));
            // White corners and zero-alpha palette corners alternate; the second quad uses the
            // other corner pairing, so the two quads together form a glowing star.
            quad(vc, m, c.m_82546_(l), c.m_82549_(u), c.m_82549_(l), c.m_82546_(u),
                    WHITE, k, pal[0], 0, WHITE, k, pal[0], 0);
            quad(vc, m, c.m_82546_(l), c.m_82546_(u), c.m_82549_(l), c.m_82549_(u),
                    WHITE, k, pal[0], 0, WHITE, k, pal[0], 0);
        }
    }

    // --------- Snake ---------
    private static final float[] SNAKE_GLOW = {0.78f, 0.70f, 1.0f};
    private static final float[] SNAKE_EYE = {1.0f, 0.12f, 0.20f};
    private static final float[] SNAKE_PUPIL = {0.12f, 0.0f, 0.04f};

    /**
     * Point on the snake path at t. Params: [0..2]=extent, [3]=width, [4]=amp,
     * [5]=freq, [6]=mode (+10 for the opposite phase).
     */
    private static Vec3 snakePoint(FxPacket fx, double t, float age) {
        // The path runs from the packet position along p[0..2], offset by a wave whose shape
        // depends on mode.
        float[] p = fx.p();
        Vec3 a = new Vec3(fx.x(), fx.y(), fx.z());
        Vec3 d = new Vec3(p[0], p[1], p[2]);
        // The last digit of p[6] picks the mode and values of 10 or more add half a turn of phase.
        // For example, p[6] = 11 gives mode 1 with opposite phase.
        int mode = (int) p[6] % 10;
        // The phase advances 0.35 radians per tick, so the wave travels along the body.
        double phase = ((int) p[6] >= 10 ? Math.PI : 0) + age * 0.35;
        // The corkscrew radius comes from the horizontal extent and shrinks by 25% toward t = 1;
        // p[5] sets the number of turns.
        if (mode == 1) {
            // Mode 1: corkscrew around the vertical axis.
            double r = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)
                    * (1 - 0.25 * t);
            double ang = 2 * Math.PI * p[5] * t + age * 0.05;
            return a.m_82520_(Math.cos(ang) * r,
                    d.f_82480_ * t + Math.sin(ang * 2 + phase) * p[4] * 0.2,
                    Math.sin(ang) * r);
        }
        // The sideways axis is horizontal and perpendicular to the path; a vertical path falls
        // back to the x axis.
        Vec3 side = d.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1.0E-6 ? new Vec3(1, 0, 0) : side.m_82541_();
        // The exponent 0.4 flattens the envelope, so the wave keeps most of its amplitude except
        // close to the pinned ends.
        double env = Math.pow(Math.sin(Math.PI * Math.min(1.0, Math.max(0.0, t))), 0.4);
        double w = Math.sin(2 * Math.PI * p[5] * t + phase);
        // A smaller vertical bob, a quarter of the amplitude, runs a quarter-cycle out of step
        // with the sideways swing.
        return a.m_82549_(d.m_82490_(t))
                .m_82549_(side.m_82490_(w * p[4] * env))
                .m_82520_(0, Math.cos(2 * Math.PI * p[5] * t + phase) * p[4] * 0.25 * env, 0);
    }

    /** Serpent ribbon with a head, eyes and a flicking tongue. */
    private static void drawSnake(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                  int life, Vec3 camPos) {
        // The head travels the whole path during the first 40% of life.
        float reveal = life * 0.4f;
        double head = Math.min(1.0, age / reveal);
        // The body covers at most 80% of the path. For example, head 0.5 draws 0 to 0.5, and head
        // 1 draws 0.2 to 1.
        double tail = Math.max(0.0, head - 0.8);
        // Unlike the arc and streak, this fade is linear and not squared.
        float fade = age <= reveal ? 1f : 1f - (age - reveal) / (life - reveal);
        float[] body = rgb(fx.color());
        double width = fx.p()[3];

        int n = 36;
        Vec3[] pts = new Vec3[n + 1];
        for (int i = 0; i <= n; i++) {
            // All 37 samples lie between tail and head, so the body keeps the same resolution as
            // it lengthens.
            pts[i] = snakePoint(fx, tail + (head - tail) * i / n, age);
        }
        for (int i = 0; i < n; i++) {
            double s0 = (double) i / n;
            double s1 = (double) (i + 1) / n;
            // Width starts at 15% at the tail end and reaches full width at s ≈ 0.45 (1/2.2).
            double w0 = width * (0.15 + 0.85 * Math.min(1.0, s0 * 2.2));
            double w1 = width * (0.15 + 0.85 * Math.min(1.0, s1 * 2.2));
            Vec3 p0 = pts[i];
            Vec3 p1 = pts[i + 1];
            Vec3 side = p1.m_82546_(p0).m_82537_(camPos.m_82546_(p0));
            if (side.m_82556_() < 1.0E-9) {
                continue;
            }
            side = side.m_82541_();
            // Every third segment is dimmer, which gives the body bands.
            float a = fade * (i % 3 == 0 ? 0.62f : 0.85f);
            // Halo ribbons on both sides + body ribbon.
            Vec3 g0 = side.m_82490_(w0 * 1.45);
            Vec3 g1 = side.m_82490_(w1 * 1.45);
            quad(vc, m, p0, p0.m_82549_(g0), p1.m_82549_(g1), p1,
                    SNAKE_GLOW, fade * 0.35f, SNAKE_GLOW, 0, SNAKE_GLOW, 0, SNAKE_GLOW, fade * 0.35f);
            quad(vc, m, p0, p0.m_82546_(g0), p1.m_82546_(g1), p1,
                    SNAKE_GLOW, fade * 0.35f, SNAKE_GLOW, 0, SNAKE_GLOW, 0, SNAKE_GLOW, fade * 0.35f);
            Vec3 b0 = side.m_82490_(w0);
            Vec3 b1 = side.m_82490_(w1);
            quad(vc, m, p0.m_82546_(b0), p0.m_82549_(b0), p1.m_82549_(b1), p1.m_82546_(b1),
                    body, a, body, a, body, a, body, a);
        }
        // Head, pointed along the last segments.
        Vec3 hp = pts[n];
        // Using the point two samples back smooths the head direction.
        Vec3 dir = pts[n].m_82546_(pts[n - 2]);
        if (dir.m_82556_() < 1.0E-9) {
            return;
        }
        dir = dir.m_82541_();
        Vec3 sd = dir.m_82537_(camPos.m_82546_(hp));
        if (sd.m_82556_() < 1.0E-9) {
            return;
        }
        sd = sd.m_82541_();
        double w = width;
        // The kite-shaped head spans from 0.4 widths behind the last point to a tip 2.6 widths
        // ahead, and 1.5 widths to each side.
        Vec3 tip = hp.m_82549_(dir.m_82490_(w * 2.6));
        Vec3 back = hp.m_82546_(dir.m_82490_(w * 0.4));
        Vec3 l = hp.m_82549_(sd.m_82490_(w * 1.5)).m_82549_(dir.m_82490_(w * 0.7));
        Vec3 r = hp.m_82546_(sd.m_82490_(w * 1.5)).m_82549_(dir.m_82490_(w * 0.7));
        quad(vc, m, back, l, tip, r, body, fade, body, fade, body, fade * 0.9f, body, fade);
        // Eyes with pupils, drawn in the overlay pass.
        for (int e = -1; e <= 1; e += 2) {
            // Each eye sits 1.1 widths ahead of the last point, 0.6 widths to either side; the e
            // loop visits −1 and 1.
            Vec3 c = hp.m_82549_(dir.m_82490_(w * 1.1)).m_82549_(sd.m_82490_(e * w * 0.6));
            Vec3 ex = sd.m_82490_(w * 0.22);
            Vec3 ey = dir.m_82490_(w * 0.22);
            OVERLAY_QUADS.add(new OverlayQuad(c.m_82546_(ex), c.m_82549_(ey), c.m_82549_(ex), c.m_82546_(ey),
                    SNAKE_EYE, fade));
            // The pupil is a narrow slit: 28% of the eye's width and 85% of its length.
            Vec3 px = ex.m_82490_(0.28);
            Vec3 py = ey.m_82490_(0.85);
            OVERLAY_QUADS.add(new OverlayQuad(c.m_82546_(px), c.m_82549_(py), c.m_82549_(px), c.m_82546_(py),
                    SNAKE_PUPIL, fade));
        }
        // Forked tongue, flicked out in pulses.
        if ((int) (age / 3.0f) % 2 == 0) {
            // The integer age over 3 alternates, so the tongue shows for 3 ticks and then hides
            // for 3.
            Vec3 t0 = tip;
            Vec3 t1 = tip.m_82549_(dir.m_82490_(w * 1.2));
            Vec3 tw = sd.m_82490_(w * 0.08);
            OVERLAY_QUADS.add(new OverlayQuad(t0.m_82546_(tw), t0.m_82549_(tw),
                    t1.m_82549_(tw), t1.m_82546_(tw), SNAKE_EYE, fade));
            // The two fork tips split 0.35 widths to each side of the tongue's end.
            for (int e = -1; e <= 1; e += 2) {
                Vec3 t2 = t1.m_82549_(dir.m_82490_(w * 0.5)).m_82549_(sd.m_82490_(e * w * 0.35));
                OVERLAY_QUADS.add(new OverlayQuad(t1.m_82546_(tw), t1.m_82549_(tw),
                        t2.m_82549_(tw), t2.m_82546_(tw), SNAKE_EYE, fade));
            }
        }
    }

    /** Polyline as a camera-facing glow ribbon with a bright core. */
    private static void strip(VertexConsumer vc, Matrix4f m, Vec3[] pts, double width,
                              float[] col, float alpha, Vec3 camPos) {
        float[] core = mix(col, WHITE, 0.85f);
        // Each pair of neighbouring points becomes one segment; arrays with fewer than two points
        // draw nothing.
        for (int i = 0; i < pts.length - 1; i++) {
            Vec3 p0 = pts[i];
            Vec3 p1 = pts[i + 1];
            Vec3 seg = p1.m_82546_(p0);
            // Side is taken against the segment midpoint so the ribbon faces the camera; segments
            // seen end-on are skipped.
            Vec3 side = seg.m_82537_(camPos.m_82546_(p0.m_82549_(p1).m_82490_(0.5)));
            if (side.m_82556_() < 1.0E-9) {
                continue;
            }
            side = side.m_82541_();
            // The glow reaches 1.6 widths on each side and fades to zero there; the solid core
            // spans 0.3 widths on each side.
            Vec3 g = side.m_82490_(width * 1.6);
            Vec3 c = side.m_82490_(width * 0.3);
            // Glow body, fading to alpha 0 on the outer rim.
            quad(vc, m, p0, p0.m_82549_(g), p1.m_82549_(g), p1,
                    col, alpha * 0.5f, col, 0, col, 0, col, alpha * 0.5f);
            quad(vc, m, p0, p0.m_82546_(g), p1.m_82546_(g), p1,
                    col, alpha * 0.5f, col, 0, col, 0, col, alpha * 0.5f);
            // Bright core.
            quad(vc, m, p0.m_82549_(c), p0.m_82546_(c), p1.m_82546_(c), p1.m_82549_(c),
                    core, alpha, core, alpha, core, alpha, core, alpha);
        }
    }

    /** Camera-facing spark burst of alternating long and short rays. */
    private static void drawSpark(VertexConsumer vc, Matrix4f m, FxPacket fx, float age,
                                  int life, Camera cam, float seed) {
        // prog runs from 0 to 1 over life; brightness falls linearly with it.
        float prog = age / (float) life;
        float alpha = 1f - prog;
        // Size grows quickly at first through the square root, from 0.55 to 1.3 times p[3]. For
        // example, prog 0.25 gives 0.925 times.
        double size = fx.p()[3] * (0.55 + 0.75 * Math.sqrt(prog));
        Vector3f lv = cam.m_252775_(); // camera left
        Vector3f uv = cam.m_253028_(); // camera up
        Vec3 left = new Vec3(lv.x(), lv.y(), lv.z());
        Vec3 up = new Vec3(uv.x(), uv.y(), uv.z());
        Vec3 c = new Vec3(fx.x(), fx.y(), fx.z());
        float[] col = rgb(fx.color());

        // Two layers: coloured rays, then shorter white core rays; each ray is
        // a thin screen-space wedge.
        int spikes = 10;
        // Layer 0 draws coloured rays; layer 1 draws white rays at 45% length over them.
        for (int layer = 0; layer < 2; layer++) {
            float[] cc = layer == 0 ? col : WHITE;
            double lenMul = layer == 0 ? 1.0 : 0.45;
            for (int i = 0; i < spikes; i++) {
                // seed turns the whole burst by a fixed angle per effect; rays are 36 degrees
                // apart.
                double ang = seed * 6.283 + i * 2 * Math.PI / spikes;
                // Even rays are full length and odd rays 55%, alternating long and short.
                double len = size * lenMul * (i % 2 == 0 ? 1.0 : 0.55);
                Vec3 dir = left.m_82490_(Math.cos(ang)).m_82549_(up.m_82490_(Math.sin(ang)));
                Vec3 perp = left.m_82490_(-Math.sin(ang)).m_82549_(up.m_82490_(Math.cos(ang)));
                double bw = size * 0.11 * lenMul;
                Vec3 tip = c.m_82549_(dir.m_82490_(len));
                // The tip is passed twice, so each ray is a triangle whose alpha fades to zero at
                // the tip.
                quad(vc, m, c.m_82549_(perp.m_82490_(bw)), tip, tip, c.m_82546_(perp.m_82490_(bw)),
                        cc, alpha, cc, 0, cc, 0, cc, alpha);
            }
        }
    }

    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private FxRenderer() {
    }
}
