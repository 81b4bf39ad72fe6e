/*
 * Draws the HUD for a player who is a slayer or a demon, using the synced ClientSlayerState data.
 * renderFlash fills the screen with the current flash colour. render draws a gauge block above the
 * hotbar, with a rank badge on its left, the current value on its right and a title above it.
 * render chooses renderDemon or renderSlayer; both use the shared gauge and title helpers and
 * differ in colours, badge text and where the title and cooldown come from. render also raises
 * ForgeGui's leftHeight and rightHeight so the side HUD elements stack above the block.
 */
package com.quavovia.client;

import com.quavovia.capability.SlayerData;
import com.quavovia.data.Breathing;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.demon.DemonSkill;
import com.quavovia.form.FormDef;
import com.quavovia.form.FormExecutor;
import com.quavovia.form.Forms;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** 호흡/혈귀술 HUD — 핫바 위 중앙에 풀폭(182) 게이지 + 오른쪽 현재 값 숫자,
 *  게이지 왼쪽에 등급, 게이지 위에 타이틀 (ex. "물의 호흡 · 형 이름 (2.7초)"). */
public final class BreathOverlay {

    /** 풀스크린 섬광 — FxRenderer 의 섬광 알파/색으로 화면 전체를 채운다. */
    public static void renderFlash(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        float a = FxRenderer.flashAlpha(partialTick);
        if (a > 0.01f) {
            // The 0–1 alpha becomes the top byte of the colour; a=0.5 gives 127 (0x7F), combined
            // with the flash colour's low 24 bits.
            int alpha = (int) (a * 255f);
            g.m_280509_(0, 0, sw, sh, (alpha << 24) | (FxRenderer.flashColor() & 0xFFFFFF));
        }
    }

    /** 핫바 위 게이지 블록 — 검사/혈귀일 때만 그리고, 그 높이만큼 좌우 HUD 를 위로 민다. */
    public static void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = gui.getMinecraft();
        // Nothing is drawn while the HUD is hidden, when there is no player or level, or when the
        // player is a spectator.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || mc.f_91074_.m_5833_() || mc.f_91073_ == null) return;
        if (!ClientSlayerState.synced) return;
        SlayerData data = ClientSlayerState.DATA;
        if (!data.isDemon() && !data.isSlayer()) return;

        // Using the taller of the two side stacks places the block above both.
        int hotbar = Math.max(gui.leftHeight, gui.rightHeight);
        int x = screenWidth / 2 - WIDTH / 2;
        // Top of the gauge; for example, a 240-pixel screen with a stack height of 39 gives
        // 240−39−1−5 = 195.
        int y = screenHeight - hotbar - PAD - GAUGE_H;

        // Both sides are set to the same height, even if one of them was lower before.
        gui.leftHeight = hotbar + BLOCK_H;
        gui.rightHeight = hotbar + BLOCK_H;

        if (data.isDemon()) renderDemon(mc, g, data, x, y);
        else renderSlayer(mc, g, data, x, y);
    }

    public static final int GAUGE_W = 182, GAUGE_H = 5, BLOCK_H = 18;

    /** 테두리 + 배경 + 채움 게이지와 오른쪽 현재 값 숫자 — 호흡/혈귀술 공통. */
    private static void gauge(Minecraft mc, GuiGraphics g, int x, int y, float p, int accent,
                              int border, int fillBg, float value) {
        // Clamping keeps a breath value above the maximum from drawing past the end of the gauge.
        p = Math.max(0f, Math.min(1f, p));
        g.m_280509_(x - 1, y - 1, x + GAUGE_W + 1, y + GAUGE_H + 1, border);
        g.m_280509_(x, y, x + GAUGE_W, y + GAUGE_H, fillBg);
        int fx = Math.round(GAUGE_W * p);
        if (fx > 0) {
            g.m_280509_(x, y, x + fx, y + GAUGE_H, 0xFF000000 | accent);
            // 상단 광택 + 하단 그림자 + 채움 끝의 밝은 라인.
            g.m_280509_(x, y, x + fx, y + 1, 0x60FFFFFF);
            g.m_280509_(x, y + GAUGE_H - 1, x + fx, y + GAUGE_H, 0x40000000);
            // The bright edge marks the end of the fill only while the gauge is not full.
            if (fx < GAUGE_W) g.m_280509_(x + fx - 1, y, x + fx, y + GAUGE_H, 0xC0FFFFFF);
        }
        // 4등분 눈금
        for (int i = 1; i < 4; i++) {
            // Integer division places the ticks at offsets 45, 91 and 136.
            int tx = x + GAUGE_W * i / 4;
            g.m_280509_(tx, y, tx + 1, y + GAUGE_H, 0x30000000);
        }
        // 현재 값 숫자 — 게이지 오른쪽.
        String num = String.valueOf((int) value);
        g.m_280056_(mc.f_91062_, num, x + GAUGE_W + 4, y - 2, 0xFFFFFFFF, true);
    }

    /** 게이지 위 중앙 타이틀. cdTicks>0 이면 "(n.n초)" 가 붙고 회색으로 그린다. */
    private static void title(Minecraft mc, GuiGraphics g, MutableComponent title, long cdTicks,
                              int accent, int xCenter, int yTop) {
        boolean cd = cdTicks > 0;
        // Ticks are divided by 20 to give seconds; 54 ticks appends " (2.7초)" to the passed
        // component itself.
        if (cd) title.m_130946_(String.format(" (%.1f초)", cdTicks / 20.0));
        int w = mc.f_91062_.m_92852_(title);
        // The title is grey while on cooldown; otherwise the accent's alpha is forced to opaque.
        int accentFg = cd ? 0xFF8A8A8A : 0xFF000000 | (accent & 0x00FFFFFF);
        // The title's top sits 11 pixels above the gauge: 9 for the text height plus a 2-pixel
        // gap.
        g.m_280614_(mc.f_91062_, title, xCenter - w / 2, yTop - 2 - 9, accentFg, true);
    }

    private static final int PAD = 1; // 핫바와의 간격
    private static final int WIDTH = 182;

    private static void renderSlayer(Minecraft mc, GuiGraphics g, SlayerData data, int x, int y) {
        Breathing breathing = data.breathing();
        // Without a breathing style the accent falls back to light blue; a maximum of zero or less
        // gives an empty gauge instead of dividing by zero.
        int accent = breathing == null ? 0xFF7FD8FF : breathing.gaugeColor();
        float p = data.maxBreath() <= 0 ? 0 : data.breath() / data.maxBreath();
        gauge(mc, g, x, y, p, accent, 0xFF0B0B10, 0xFF2A2F3A, data.breath());

        // 좌측 배지 — 검사 등급
        Component rank = Component.m_237115_(data.rank().translationKey());
        int mainW = mc.f_91062_.m_92852_(rank);
        g.m_280614_(mc.f_91062_, rank, x - mainW - 4, y - 2, 0xFFE0C070, true);
        // 반점 활성 중이면 등급 배지 앞(좌)에 표시.
        if (mc.f_91073_.m_46467_() < data.markActiveUntil()) {
            Component m = Component.m_237115_("hud.quavovia.mark");
            g.m_280614_(mc.f_91062_, m, x - mainW - 8 - mc.f_91062_.m_92852_(m), y - 2, 0xFFE03030, true);
        }
        // Without a breathing style, only the gauge and the rank badge are drawn, with no title.
        if (breathing == null) return;

        FormDef form = Forms.get(breathing, data.selectedForm());
        int xCenter = x + WIDTH / 2;
        MutableComponent title = Component.m_237115_(breathing.translationKey()).m_6881_();
        long cd = 0;
        if (form != null) {
            title.m_130946_(" · ").m_7220_(FormExecutor.formTitleOf(form));
            // Remaining ticks until the selected form is ready; zero or less adds no cooldown
            // suffix.
            cd = data.readyAt(data.selectedForm()) - mc.f_91073_.m_46467_();
        }
        title(mc, g, title, cd, accent, xCenter, y);
    }

    private static void renderDemon(Minecraft mc, GuiGraphics g, SlayerData data, int x, int y) {
        BloodArt art = data.bloodArt();
        int accent = art == null ? 0xFFB01020 : art.color();
        float p = data.maxBreath() <= 0 ? 0 : data.breath() / data.maxBreath();
        // The gauge fill always uses a fixed blood red; the blood art's own colour appears only in
        // the thin line and the title.
        gauge(mc, g, x, y, p, 0xFFB01020, 0xFF100606, 0xFF3A1A1A, data.breath());
        // 혈귀술 색 얇은 라인 — 채움 하단에 겹친다.
        int bv = Math.round(GAUGE_W * Math.max(0f, Math.min(1f, p)));
        // & binds tighter than |, so the expression keeps the accent's RGB and forces the alpha to
        // opaque; the line spans the same width as the fill.
        if (art != null && bv > 0) g.m_280509_(x, y + GAUGE_H - 2, x + bv, y + GAUGE_H - 1, 0xFF000000 | accent & 0x00FFFFFF);

        // 좌측 배지 — 혈귀 등급 (십이귀월이 아니면 no_art 키)
        DemonRank dr = DemonRank.of(data.killPoints());
        Component rankBadge = dr.isKizuki()
                ? DemonLogic.rankName(dr)
                : Component.m_237115_("hud.quavovia.no_art");
        int rbW = mc.f_91062_.m_92852_(rankBadge);
        g.m_280614_(mc.f_91062_, rankBadge, x - rbW - 4, y - 2,
                dr.isUpperMoon() ? 0xFFFF4040 : 0xFFE05050, true);

        if (art == null) return;
        MutableComponent title = Component.m_237115_(art.translationKey()).m_6881_();
        // When the selected slot has no skill, the title is just the blood art's name with no
        // cooldown.
        DemonSkill sk = art.skill(data.selectedForm());
        int xCenter = x + WIDTH / 2;
        long cd = 0;
        if (sk != null) {
            title.m_130946_(" · ").m_7220_(Component.m_237115_(art.skillKey(sk)));
            cd = data.readyAt(data.selectedForm()) - mc.f_91073_.m_46467_();
        }
        title(mc, g, title, cd, accent, xCenter, y);
    }

    private BreathOverlay() {}
}
