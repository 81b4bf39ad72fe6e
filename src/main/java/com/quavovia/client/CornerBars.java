/*
 * Draws up to three health panels stacked down the top-right of the screen, for living entities
 * within 40 blocks of the player that BarTheme.shows accepts. render gathers and orders those
 * entities, advances a per-entity trail value kept in a static map, and hands each one to panel.
 * panel draws the frame, name, health numbers and bar, then calls motif for the animated pattern
 * inside the filled part and emblem for the corner mark. All animation runs off wall-clock
 * milliseconds passed down as now, and the trail only decays while render keeps being called each
 * frame.
 */
package com.quavovia.client;

import com.quavovia.boss.BarTheme;
import com.quavovia.boss.BossEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Corner boss bars — one panel per nearby tracked entity in the top-right
 * corner: name and health numbers, a framed bar with a delayed damage
 * trail, and a per-theme "motif" (flames, hearts, butterflies, mist,
 * beads...) that animates with time.
 */
public final class CornerBars {
    /**
     * Half-width in blocks by which the player's bounding box is grown to find candidates, so the
     * search area is a box rather than a sphere.
     */
    public static final double RANGE = 40.0;
    /**
     * Only the first MAX entries of the sorted list get a panel; the rest are not drawn.
     */
    public static final int MAX = 3;

    /**
     * Panel width, bar height and panel height in pixels; render spaces panels PANEL_H + 4 = 30
     * pixels apart.
     */
    static final int W = 132, BAR_H = 6, PANEL_H = 26;
    /**
     * Last drawn trail fraction per entity id, read and written by render each frame; an id with
     * no entry starts at its current health fraction.
     */
    private static final Map<Integer, Float> TRAIL = new HashMap<>();
    /**
     * Wall-clock time of the previous render call in ms; zero means no frame has been drawn yet.
     */
    private static long lastFrame;

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int sw, int sh) {
        Minecraft mc = gui.getMinecraft();
        // Draws nothing when either of two option flags is set or when there is no player or
        // level.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91066_.f_92063_) return;
        List<LivingEntity> list = new ArrayList<>();
        for (LivingEntity e : mc.f_91073_.m_6443_(LivingEntity.class,
                mc.f_91074_.m_20191_().m_82400_(RANGE), BarTheme::shows)) list.add(e);
        // With nothing to show, all trail state is dropped, so an entity that comes back later
        // starts with no trail.
        if (list.isEmpty()) { TRAIL.clear(); return; }
        // BossEntity instances come first, then the others by squared distance to the player,
        // nearest first.
        list.sort(Comparator
                .comparingInt((LivingEntity e) -> e instanceof BossEntity ? 0 : 1)
                .thenComparingDouble(e -> e.m_20280_(mc.f_91074_)));
        long now = System.currentTimeMillis();
        // Seconds since the last frame, capped at 0.1 so that even a long pause moves the trail by
        // at most 0.03 in one step; a 16 ms frame gives 0.016.
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;

        // On a 480-pixel-wide screen x is 480 - 132 - 8 = 340, and the panels sit at y 6, 36 and
        // 66.
        int x = sw - W - 8, y = 6;
        for (int i = 0; i < Math.min(MAX, list.size()); i++) {
            LivingEntity e = list.get(i);
            float hp = Mth.m_14036_(e.m_21223_() / e.m_21233_(), 0f, 1f);
            // The trail drains at 0.3 of the bar per second but never falls below current health.
            // After a drop from 1.0 to 0.4 it reaches 0.4 in 2 seconds, and healing raises it at
            // once.
            float tr = Math.max(hp, TRAIL.getOrDefault(e.m_19879_(), hp) - dt * 0.3f);
            TRAIL.put(e.m_19879_(), tr);
            panel(g, mc, x, y, e, BarTheme.theme(e), hp, tr, now);
            y += PANEL_H + 4;
        }
    }

    static void panel(GuiGraphics g, Minecraft mc, int x, int y, LivingEntity e,
                      BarTheme.Theme t, float hp, float trail, long now) {
        // Dark translucent backing, then 1-pixel top and bottom edges and a 2-pixel left edge in
        // the theme edge colour; no right edge is drawn.
        g.m_280509_(x - 2, y - 2, x + W + 2, y + PANEL_H, 0xAA000000);
        g.m_280509_(x - 2, y - 2, x + W + 2, y - 1, t.edge());
        g.m_280509_(x - 2, y + PANEL_H - 1, x + W + 2, y + PANEL_H, t.edge());
        g.m_280509_(x - 2, y - 2, x, y + PANEL_H, t.edge());

        Component name = e.m_5446_();
        String num = Math.round(e.m_21223_()) + "/" + Math.round(e.m_21233_());
        // The name is trimmed to the space left of the right-aligned health numbers, so it cannot
        // overlap them.
        String nm = mc.f_91062_.m_92834_(name.getString(), W - mc.f_91062_.m_92895_(num) - 6);
        g.m_280056_(mc.f_91062_, nm, x + 3, y + 1, t.text(), true);

        g.m_280056_(mc.f_91062_, num, x + W - mc.f_91062_.m_92895_(num) - 1, y + 1, 0xFFDDDDDD, true);

        // The bar interior starts 3 px in and 13 px down and is 126 px wide.
        int bx = x + 3, by = y + 13, bw = W - 6;
        g.m_280509_(bx - 1, by - 1, bx + bw + 1, by + BAR_H + 1, t.edge());
        g.m_280509_(bx, by, bx + bw, by + BAR_H, t.frame());
        // The trail is drawn across its full width first and the health fill later covers its left
        // part, so only the strip between health and trail shows pale.
        int tw = (int) (bw * trail);
        if (tw > 0) g.m_280509_(bx, by, bx + tw, by + BAR_H, 0x88ffffff);
        int pw = (int) (bw * hp);
        boolean low = hp < 0.30f;
        // Below 30% health the factor swings between 0.5 and 1.0 with a period of about 817 ms
        // (2π·130) and goes to MuzanBossBar.shade for both gradient colours; otherwise it is 1.
        float pulse = low ? 0.75f + 0.25f * (float) Math.sin(now / 130.0) : 1f;
        if (pw > 0) {
            g.m_280024_(bx, by, bx + pw, by + BAR_H,
                    MuzanBossBar.shade(t.top(), pulse), MuzanBossBar.shade(t.bot(), pulse));
            // One-pixel highlight along the top of the filled part.
            g.m_280509_(bx, by, bx + pw, by + 1, 0x44ffffff);
            // The motif gets only the filled width, so its patterns follow the current health.
            motif(g, t, bx, by, pw, now);
        }
        // Dividers at quarters of bw, at x offsets 31, 63 and 94 for bw 126, drawn over both fill
        // and trail.
        for (int q = 1; q < 4; q++)
            g.m_280509_(bx + bw * q / 4, by, bx + bw * q / 4 + 1, by + BAR_H, 0x66000000);

        // The emblem is centred 6 px in from the panel's lower-right corner.
        emblem(g, t, x + W - 6, y + PANEL_H - 6, now);
    }

    /** Time-animated per-theme motif rendered inside the filled portion. */
    static void motif(GuiGraphics g, BarTheme.Theme t, int x, int y, int w, long now) {
        final int H = BAR_H;
        switch (t.motif()) {
            case WAVES -> {           // rippling wave line
                for (int k = 0; k < w; k++) {
                    // The sine term times 1.5 rounds to offsets -1 to 2, so the line moves between
                    // rows y+1 and y+4. Each column is phase-shifted by 0.35 rad, which makes it
                    // ripple.
                    int wy = y + 2 + (int) Math.round(Math.sin(now / 160.0 + k * 0.35) * 1.5);
                    g.m_280509_(x + k, wy, x + k + 1, wy + 1, 0x88ffffff);
                }
            }
            case FLAMES -> {          // dancing flame tongues along the bottom
                for (int k = 0; k < w; k += 3) {
                    // Tongue height is 1 to 4 pixels: (sin + 1) · 1.5 lies in 0..3, is truncated,
                    // and then 1 is added.
                    int fh = 1 + (int) ((Math.sin(now / 90.0 + k) + 1) * 1.5);
                    g.m_280509_(x + k, y + H - fh, x + Math.min(w, k + 2), y + H, 0x66fff080);
                }
            }
            case HEARTS -> {          // small hearts
                for (int k = 4; k < w - 3; k += 12) {
                    heart(g, x + k, y + 1, 0x99ffffff);
                }
            }
            case BUTTERFLY -> {       // butterfly specks
                for (int k = 5; k < w - 4; k += 16) {
                    g.m_280509_(x + k - 2, y + 1, x + k, y + 3, 0x99ffffff);
                    g.m_280509_(x + k + 1, y + 1, x + k + 3, y + 3, 0x99ffffff);
                    g.m_280509_(x + k, y + 2, x + k + 1, y + 5, 0xaa302040);
                }
            }
            case STRIPES -> {         // scrolling stripes
                for (int k = 0; k < w; k++)
                    if (((k + now / 80) / 3) % 2 == 0)
                        g.m_280509_(x + k, y + 1, x + k + 1, y + H - 1, 0x557a48a8);
            }
            case GEMS -> {            // colored sparkles
                for (int k = 6; k < w - 2; k += 14) {
                    // The colour cycles through three values by sparkle index k / 14: k = 6, 20
                    // and 34 give 0, 1 and 2.
                    int c = (k / 14) % 3 == 0 ? 0xccff6080 : (k / 14) % 3 == 1 ? 0xcc60c0ff : 0xcc80ff80;
                    g.m_280509_(x + k - 1, y + 2, x + k + 2, y + 4, c);
                    g.m_280509_(x + k, y + 1, x + k + 1, y + 5, c);
                }
                // A flash at the fill's right end shows during one of every five 200 ms windows.
                if ((now / 200) % 5 == 0) g.m_280509_(x + w - 2, y, x + w, y + 2, 0xffffffff);
            }
            case MIST -> {            // drifting pale mist
                for (int k = 0; k < w; k += 2) {
                    // Alpha varies from 0 to 80 with time and column and is placed in the top byte
                    // of an ARGB value over white.
                    int alpha = (int) (40 + 40 * Math.sin(now / 300.0 + k * 0.2));
                    g.m_280509_(x + k, y + 1, x + k + 2, y + H - 1, (alpha << 24) | 0xffffff);
                }
            }
            case BEADS -> {           // prayer-bead circles
                for (int k = 3; k < w - 2; k += 6) {
                    g.m_280509_(x + k - 1, y + 2, x + k + 2, y + 5, 0xcc3a3028);
                    g.m_280509_(x + k, y + 2, x + k + 1, y + 3, 0x88ffffff);
                }
            }
            case WIND -> {            // streaks scrolling right
                for (int k = 0; k < 4; k++) {
                    // Four streaks, one per row and offset 37 px apart in phase, move right one
                    // pixel every 12 ms and wrap at w; Math.max keeps the divisor from being zero.
                    int sx = (int) ((now / 12 + k * 37) % Math.max(1, w));
                    g.m_280509_(x + sx, y + 1 + k, x + Math.min(w, sx + 10), y + 2 + k, 0x88ffffff);
                }
            }
            case OBI -> {             // spark belt
                for (int k = 0; k < w; k += 10) {
                    g.m_280509_(x + k, y + 2, x + Math.min(w, k + 5), y + 3, 0x88ffffff);
                    g.m_280509_(x + k + 2, y + 4, x + Math.min(w, k + 3), y + 5, 0xaaffe060);
                }
            }
            case BLOOD -> {           // slow drips
                for (int k = 0; k < w; k += 7) {
                    // dh runs from 0 to 4, and dh % 3 gives drips 1 to 3 pixels tall that change
                    // every 70 ms.
                    int dh = (int) ((now / 70 + k * 13) % 5);
                    g.m_280509_(x + k, y + H - 1 - dh % 3, x + k + 1, y + H, 0xaa300000);
                }
            }
            case POTS -> {            // spirit-glass specks
                for (int k = 5; k < w - 3; k += 14) {
                    g.m_280509_(x + k - 2, y + 2, x + k + 3, y + 5, 0x99e0f0ff);
                    g.m_280509_(x + k - 1, y + 1, x + k + 2, y + 2, 0x99e0f0ff);
                }
            }
            case LEAVES -> {          // leaf marks
                for (int k = 2; k < w - 2; k += 9) {
                    g.m_280509_(x + k, y + 2, x + k + 3, y + 3, 0x88203010);
                    g.m_280509_(x + k + 1, y + 1, x + k + 2, y + 4, 0x88203010);
                }
            }
            case COMPASS -> {         // compass ticks
                for (int k = 6; k < w - 3; k += 18) {
                    g.m_280509_(x + k - 3, y + 3, x + k + 4, y + 4, 0x99ffffff);
                    g.m_280509_(x + k, y, x + k + 1, y + H, 0x99ffffff);
                    g.m_280509_(x + k - 2, y + 1, x + k - 1, y + 2, 0x99ffffff);
                    g.m_280509_(x + k + 2, y + 5, x + k + 3, y + 6, 0x99ffffff);
                }
            }
            case ICE -> {             // frost sparkle
                for (int k = 0; k < w; k += 4) {
                    int alpha = (int) (60 + 60 * Math.sin(now / 200.0 + k * 0.15));
                    // Each column picks one of three tints, and the choice rotates every 20 ms;
                    // alpha spans 0 to 120.
                    int hue = (int) ((now / 20 + k * 3) % 3);
                    int c = hue == 0 ? 0xffb0ff : hue == 1 ? 0xb0ffff : 0xffffb0;
                    g.m_280509_(x + k, y + 1, x + k + 1, y + 3, (alpha << 24) | c);
                }
            }
            case EYES -> {            // watching eye marks
                for (int k = 7; k < w - 4; k += 20) {
                    g.m_280509_(x + k - 3, y + 2, x + k + 4, y + 4, 0xddf0d040);
                    g.m_280509_(x + k, y + 2, x + k + 1, y + 4, 0xffb01010);
                }
            }
            case BLACK_BOLT -> {      // flickering bolt field, height changes every 4 pixels
                int py = y + 3;
                for (int k = 0; k < w; k++) {
                    // Every fourth column picks a new row from y+1 to y+4, because the modulus H -
                    // 2 is 4. The colour is white whenever now / 120 % 7 is 0, and the other
                    // colour otherwise.
                    if (k % 4 == 0) py = y + 1 + (int) ((now / 60 + k * 7) % (H - 2));
                    g.m_280509_(x + k, py, x + k + 1, py + 1,
                            now / 120 % 7 == 0 ? 0xffffffff : 0xffb070ff);
                }
            }
        }
    }

    /**
     * Four rectangles form a heart 3 px wide and 4 px tall with its top-left corner at (x, y);
     * both the HEARTS motif and its emblem use it.
     */
    static void heart(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y, x + 1, y + 2, c);
        g.m_280509_(x + 2, y, x + 3, y + 2, c);
        g.m_280509_(x, y + 1, x + 3, y + 3, c);
        g.m_280509_(x + 1, y + 3, x + 2, y + 4, c);
    }

    /** Tiny themed emblem — a color block most of the time. */
    static void emblem(GuiGraphics g, BarTheme.Theme t, int cx, int cy, long now) {
        // By default the emblem is a small plus in the theme edge colour; only FLAMES, HEARTS and
        // EYES draw their own shapes.
        int c = t.edge();
        switch (t.motif()) {
            case FLAMES -> {
                g.m_280509_(cx - 2, cy, cx + 3, cy + 3, 0xffe04018);
                g.m_280509_(cx - 1, cy - 2, cx + 2, cy, 0xffffc040);
            }
            case HEARTS -> heart(g, cx - 1, cy - 1, 0xfff080b0);
            case EYES -> {
                g.m_280509_(cx - 3, cy, cx + 4, cy + 2, 0xfff0d040);
                g.m_280509_(cx, cy, cx + 1, cy + 2, 0xffb01010);
            }
            default -> {
                g.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, c);
                g.m_280509_(cx - 1, cy - 2, cx + 2, cy + 3, c);
            }
        }
    }

    private CornerBars() {}
}
