package com.quavovia.client;

import com.quavovia.data.SlayerRank;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * A brief on-screen banner when the player is promoted — the rank's kanji and name over a sash.
 * {@link #active()} lets {@link QuestOverlay} hide behind it while it plays.
 */
public final class PromotionOverlay {

    private PromotionOverlay() {}

    /**
     * Render ends the banner once elapsed game time plus partial tick exceeds this. The last 20
     * ticks are the fade-out.
     */
    static final int DURATION = 120; // ticks (~6s) the banner plays

    static final String[] KANJI = {
            "\u7678", "\u58ec", "\u8f9b", "\u5e9a", "\u5df1", "\u620a",
            "\u4e01", "\u4e19", "\u4e59", "\u7532", "\u67f1"
    }; // index = SlayerRank ordinal 0..10

    /**
     * -1 means idle. active() and render() key on it, and render() sets it back to -1 when the
     * banner ends or the level is gone.
     */
    private static int rank = -1;
    private static long start;

    /** Start the banner for the player's new rank. */
    public static void show(int newRank) {
        rank = newRank;
        // With no level, start is 0. Once a level's game time is past DURATION, the first frame
        // then ends the banner at once.
        start = Minecraft.m_91087_().f_91073_ == null ? 0
                : Minecraft.m_91087_().f_91073_.m_46467_();
    }

    /** True while the banner is playing — other HUD layers yield. */
    public static boolean active() { return rank >= 0; }

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        if (rank < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { rank = -1; return; }
        // Partial tick keeps the fade smooth between ticks. A negative t, when game time falls
        // below start, ends the banner instead of waiting.
        float t = (mc.f_91073_.m_46467_() - start) + pt;
        if (t > DURATION || t < 0) { rank = -1; return; }

        int a;  // overall opacity
        // Fades in over 12 ticks and out over the last 20. For example, t=6 gives in=0.5, and
        // t=110 gives out=0.5, so a=127.
        float in = Math.min(1f, t / 12f), out = Math.min(1f, (DURATION - t) / 20f);
        a = (int) (255f * Math.min(in, out)) & 0xFF;
        // Skip frames too faint to see.
        if (a < 4) return;

        int cy = h / 2 - 30;
        // sweep in wide, then settle — the sash "draws" across the screen
        int bw = (int) (w * (0.35f + 0.65f * in));
        int x0 = w / 2 - bw / 2, x1 = w / 2 + bw / 2;
        // The backing gradient tops out at 200/255 and 220/255 of a, so it stays translucent even
        // at full opacity.
        g.m_280024_(x0, cy - 34, x1, cy + 34, argb(a * 200 / 255, 0x0C0608),
                argb(a * 220 / 255, 0x1A0A0E));
        g.m_280509_(x0, cy - 35, x1, cy - 34, argb(a, 0xC9A23C));
        g.m_280509_(x0, cy + 34, x1, cy + 35, argb(a, 0xC9A23C));
        g.m_280509_(x0, cy - 31, x1, cy - 30, argb(a / 2, 0xC9A23C));
        g.m_280509_(x0, cy + 30, x1, cy + 31, argb(a / 2, 0xC9A23C));
        // checker-flag markers at the ends
        for (int side : new int[]{-1, 1}) {
            // Markers sit 18px inside each end, so they ride inward and outward with bw.
            int fx = w / 2 + side * (bw / 2 - 18);
            for (int yy = 0; yy < 6; yy++) {
                // Six rows 4px apart. Half-width runs 4,4,3,3,2,2, alpha drops 25 per row, and the
                // two colours alternate.
                int py = cy - 30 + yy * 4, sz = 4 - yy / 2;
                g.m_280509_(fx - sz, py, fx + sz, py + 3,
                        argb(a * (220 - yy * 25) / 255, (yy % 2 == 0) ? 0xB48AD6 : 0x8E62C0));
            }
        }
        // Text waits until opacity reaches 30. Below that only the sash is drawn.
        if (a < 30) return;

        // the kanji — big
        String kanji = (rank >= 0 && rank < KANJI.length) ? KANJI[rank] : "?";
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(w / 2f, cy - 22, 0);
        g.m_280168_().m_85841_(3f, 3f, 1f);
        // The x offset is applied after the 3x scale, so half the unscaled width centres the glyph
        // on w/2.
        g.m_280056_(mc.f_91062_, kanji, -mc.f_91062_.m_92895_(kanji) / 2, 0, argb(a, 0xF2D78A), true);
        g.m_280168_().m_85849_();

        // rank name + line
        Component name = Component.m_237110_("hud.quavovia.promoted",
                Component.m_237115_(SlayerRank.byIndex(rank).translationKey()));
        // Same push, translate and scale pattern at 1.5x, and the pop restores the stack for the
        // next line.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(w / 2f, cy + 6, 0);
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        g.m_280614_(mc.f_91062_, name, -mc.f_91062_.m_92852_(name) / 2, 0, argb(a, 0xFFFFFF), true);
        g.m_280168_().m_85849_();
        // The top rank gets its own closing line.
        Component line = Component.m_237115_(rank == SlayerRank.HASHIRA.ordinal()
                ? "hud.quavovia.promoted_line_hashira"
                : "hud.quavovia.promoted_line");
        g.m_280614_(mc.f_91062_, line, w / 2 - mc.f_91062_.m_92852_(line) / 2, cy + 21,
                argb(a, 0xD8C8E8), true);
    }

    /** ARGB with an explicit alpha byte over an RGB color. */
    static int argb(int a, int rgb) {
        // Clamped to 0..255. rgb is ORed in, so it must carry no bits in the alpha byte.
        a = Math.max(0, Math.min(255, a));
        return (a << 24) | rgb;
    }
}
