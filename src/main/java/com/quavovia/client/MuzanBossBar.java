package com.quavovia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Replaces the vanilla boss bar for Muzan and Nakime with custom-drawn bars:
//   * a layered frame around the bar
//   * the name above it, prefixed with the kanji name
//   * a trailing bar that lags behind the HP and drains away
//   * end ornaments and divider marks
//   * extra effects below 30% HP (shake and pulse for Muzan, an eye for Nakime).
@Mod.EventBusSubscriber(modid = "quavovia", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class MuzanBossBar {
    static final int W = 220, H = 9;

    static final String KEY = "entity.quavovia.muzan";
    // Translation key of Nakime's name.
    static final String NAKIME_KEY = "entity.quavovia.nakime";
    /**
     * There is one trail per boss type, kept apart from Muzan's so each drains on its own. Several
     * Nakime bars on screen share it.
     */
    private static float nakimeTrail = 1f;
    private static long nakimeLast = 0L;

    /**
     * Only a translatable name with this key matches, so a boss whose name is plain literal text
     * keeps the vanilla bar.
     */
    static boolean isMuzan(Component name) {
        return name.m_214077_() instanceof TranslatableContents tc
                && KEY.equals(tc.m_237508_());
    }

    static boolean isNakime(Component name) {
        return name.m_214077_() instanceof TranslatableContents tc
                && NAKIME_KEY.equals(tc.m_237508_());
    }

    @SubscribeEvent
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent be = event.getBossEvent();
        if (isNakime(be.m_18861_())) {
            // Cancelling stops the vanilla bar from drawing under the custom one.
            event.setCanceled(true);
            drawNakime(event.getGuiGraphics(), event.getWindow().m_85445_(),
                    event.getY(), be.m_142717_(), be.m_18861_());
            // The next bar is shifted 39 px down. The lowest part drawn, the hanging ornament,
            // ends at y0 + 28.
            event.setIncrement(39);
            return;
        }
        if (!isMuzan(be.m_18861_())) return;
        event.setCanceled(true);
        draw(event.getGuiGraphics(), event.getWindow().m_85445_(),
                event.getY(), be.m_142717_(), be.m_18861_());
        event.setIncrement(39);
    }

    private static float trail = 1f;
    private static long lastFrame = 0L;

    static void draw(net.minecraft.client.gui.GuiGraphics g, int screenW, int y0,
                     float progress, Component name) {
        Minecraft mc = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        // The first frame after load uses dt 0 so the trail does not jump, and dt is capped at 0.1
        // s so a long pause drains it at most 0.025 per frame.
        float dt = lastFrame == 0 ? 0f : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;

        // Trailing afterimage bar — catches the HP, then drains away
        if (trail < progress) trail = progress;
        // The trail drains 0.25 per second, a full bar in 4 s, and never drops below the HP. For
        // example, trail 0.8, progress 0.5 and dt 0.05 give 0.7875.
        trail = Math.max(progress, trail - dt * 0.25f);

        // Slight horizontal shake below 30% HP
        int shake = progress < 0.30f ? (int) Math.round(Math.sin(now / 90.0) * 1.2) : 0;

        // The shake is round(sin × 1.2), so the bar only moves by −1, 0 or +1 px.
        int x = screenW / 2 - W / 2 + shake, y = y0 + 12;

        // Title: kanji name prefix plus the entity name, with shadow
        Component title = Component.m_237113_("鬼舞辻無惨  ").m_7220_(name);
        int tw = mc.f_91062_.m_92852_(title);
        g.m_280614_(mc.f_91062_, title, screenW / 2 - tw / 2, y0, 0xFFE8C88A, true);

        // Layered frame: dark border, gold rule, dark inner rule, background
        g.m_280509_(x - 3, y - 3, x + W + 3, y + H + 3, 0xFF2A2018);
        g.m_280509_(x - 2, y - 2, x + W + 2, y + H + 2, 0xFF9C7A3C);
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF1A0608);
        g.m_280509_(x, y, x + W, y + H, 0xFF240407);

        // Afterimage trail (red) behind the real HP
        int tr = (int) (W * trail);
        // This is drawn before the fill, so the trail shows only between the HP edge and the trail
        // edge.
        if (tr > 0) g.m_280509_(x, y, x + tr, y + H, 0xFFE0485A);

        // HP fill — red gradient, pulsing below 30% HP
        int pw = (int) (W * progress);
        if (pw > 0) {
            // The pulse swings the brightness between 0.5 and 1.0.
            float pulse = progress < 0.30f ? 0.75f + 0.25f * (float) Math.sin(now / 120.0) : 1f;
            int top = shade(0xB01A28, pulse);
            int mid = shade(0x8A0F1A, pulse);
            int bot = shade(0x4A050C, pulse);
            g.m_280024_(x, y, x + pw, y + 4, top, mid);
            // The top band is 4 px and this one is 5 px, filling H = 9.
            g.m_280024_(x, y + 4, x + pw, y + 9, mid, bot);
            g.m_280509_(x, y, x + pw, y + 1, 0x55FFFFFF); // satin highlight
            // Moving dark streaks over the fill
            for (int k = 0; k < pw; k += 6) {
                // off runs 0 to 4, and off % 4 folds 4 back to 0, so streaks sit on rows y+2 to
                // y+5.
                int off = (int) ((now / 60L + k * 7) % 5);
                g.m_280509_(x + k, y + 2 + (off % 4), x + Math.min(pw, k + 2), y + 3 + (off % 4), 0x33000000);
            }
        }

        // Dividers at 25/50/75%, each with a small tab below the bar
        for (int q = 1; q < 4; q++) {
            // Integer division puts the marks at 55, 110 and 165 px.
            int qx = x + W * q / 4;
            g.m_280509_(qx, y - 1, qx + 1, y + H + 1, 0xFF9C7A3C);
            g.m_280509_(qx - 1, y + H + 1, qx + 2, y + H + 3, 0xFF9C7A3C);
        }

        // Plum blossom at each end of the bar
        blossom(g, x - 8, y + 4, now);
        blossom(g, x + W + 8, y + 4, now);

        // Small ornament hanging below the centre, moving with the shake
        int cx = screenW / 2 + shake;
        g.m_280509_(cx - 6, y + H + 3, cx + 6, y + H + 4, 0xFF9C7A3C);
        g.m_280509_(cx - 2, y + H + 4, cx + 2, y + H + 7, 0xFF8A0F1A);
    }

    // Nakime's bar: brown frame with gold rules, purple fill with a moving wave,
    // ten divisions, pegs at both ends and an eye above the bar below 30% HP.
    static void drawNakime(net.minecraft.client.gui.GuiGraphics g, int screenW, int y0,
                           float progress, Component name) {
        Minecraft mc = Minecraft.m_91087_();
        long now = System.currentTimeMillis();
        float dt = nakimeLast == 0 ? 0f : Math.min(0.1f, (now - nakimeLast) / 1000f);
        nakimeLast = now;

        // Healing pulls the trail straight up to the new HP.
        if (nakimeTrail < progress) nakimeTrail = progress;
        nakimeTrail = Math.max(progress, nakimeTrail - dt * 0.25f);

        // Nakime's bar has no shake.
        int x = screenW / 2 - W / 2, y = y0 + 12;

        Component title = Component.m_237113_("鳴女  ").m_7220_(name);
        g.m_280614_(mc.f_91062_, title, screenW / 2 - mc.f_91062_.m_92852_(title) / 2, y0, 0xFFD8B8F0, true);

        // Frame: dark border, brown lining, gold rules top and bottom, dark fill
        g.m_280509_(x - 4, y - 3, x + W + 4, y + H + 3, 0xFF1A0E0A);
        g.m_280509_(x - 3, y - 2, x + W + 3, y + H + 2, 0xFF4A2A1A);
        g.m_280509_(x - 2, y - 2, x + W + 2, y - 1, 0xFFB8963C);
        g.m_280509_(x - 2, y + H + 1, x + W + 2, y + H + 2, 0xFFB8963C);
        g.m_280509_(x - 1, y - 1, x + W + 1, y + H + 1, 0xFF0E0618);
        g.m_280509_(x, y, x + W, y + H, 0xFF2A2236);

        // Trailing bar, draining at the same rate as Muzan's
        int tr = (int) (W * nakimeTrail);
        if (tr > 0) g.m_280509_(x, y, x + tr, y + H, 0xFFB08AD8);

        // HP fill — purple gradient
        int pw = (int) (W * progress);
        if (pw > 0) {
            g.m_280024_(x, y, x + pw, y + 4, 0xFF8A4FC8, 0xFF5E2C9A);
            g.m_280024_(x, y + 4, x + pw, y + H, 0xFF5E2C9A, 0xFF2E1050);
            g.m_280509_(x, y, x + pw, y + 1, 0x44FFFFFF);
            // Light wave moving along the middle of the fill
            for (int k = 0; k < pw; k += 2) {
                int wy = y + 4 + (int) Math.round(Math.sin(now / 140.0 + k * 0.25) * 1.5);
                g.m_280509_(x + k, wy, x + k + 1, wy + 1, 0x55E8D8FF);
            }
        }

        // Dividers at every tenth, the middle one brighter
        for (int q = 1; q < 10; q++) {
            // The marks fall every 22 px.
            int qx = x + W * q / 10;
            g.m_280509_(qx, y, qx + 1, y + H, q == 5 ? 0xCC4A2A1A : 0x884A2A1A);
        }

        // Pegs at each end, highlighted on the outer edge
        pegs(g, x - 9, y, -1);
        // The pegs are 4 px wide and sit 1 px outside the frame on either side.
        pegs(g, x + W + 5, y, 1);

        // Below 30% HP an eye above the bar slowly opens and closes
        if (progress < 0.30f) {
            int cx = screenW / 2, ey = y - 6;
            float open = 0.6f + 0.4f * (float) Math.abs(Math.sin(now / 400.0));
            // 2 × open runs 1.2 to 2.0, so the eye's half-height is 1 or 2 px.
            int h = Math.max(1, Math.round(2f * open));
            g.m_280509_(cx - 5, ey - h, cx + 5, ey + h, 0xFFF0E6D8);               // sclera
            g.m_280509_(cx - 2, ey - h, cx + 2, ey + h, 0xFFC0182A);               // iris
            g.m_280509_(cx - 1, ey - 1, cx + 1, ey + 1, 0xFF100004);               // pupil
        }
    }

    /**
     * dir > 0 puts the gold edge on the right, otherwise on the left. The three pegs start at y−1,
     * y+3 and y+7.
     */
    static void pegs(net.minecraft.client.gui.GuiGraphics g, int x, int y, int dir) {
        for (int i = 0; i < 3; i++) {
            int py = y - 1 + i * 4;
            // Dark base with a gold highlight on the outer edge
            g.m_280509_(x, py, x + 4, py + 2, 0xFF4A2A1A);
            g.m_280509_(x + (dir > 0 ? 3 : 0), py, x + (dir > 0 ? 4 : 1), py + 2, 0xFFB8963C);
        }
    }

    static void blossom(net.minecraft.client.gui.GuiGraphics g, int cx, int cy, long now) {
        // Five petals around a core, each with a darker edge
        int petal = 0xFFC2304A, edge = 0xFF5A0A16, core = 0xFFF0D080;
        // These are the petal centre offsets from the blossom centre.
        int[][] p = {{0, -3}, {3, -1}, {2, 3}, {-2, 3}, {-3, -1}};
        for (int[] o : p) {
            g.m_280509_(cx + o[0] - 2, cy + o[1] - 2, cx + o[0] + 2, cy + o[1] + 2, edge);
            g.m_280509_(cx + o[0] - 1, cy + o[1] - 1, cx + o[0] + 1, cy + o[1] + 1, petal);
        }
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, core);
    }

    /** Scale the brightness of an RGB colour by k, clamped per channel, with full alpha. */
    static int shade(int rgb, float k) {
        int r = (int) (((rgb >> 16) & 0xFF) * k);
        int gg = (int) (((rgb >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * k);
        // The clamp only acts when k > 1. Alpha is always forced to full, whatever the input held.
        return 0xFF000000 | (Math.min(255, r) << 16) | (Math.min(255, gg) << 8) | Math.min(255, b);
    }

    private MuzanBossBar() {}
}
