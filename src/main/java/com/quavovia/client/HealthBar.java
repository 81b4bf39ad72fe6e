package com.quavovia.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;

/**
 * Replaces the vanilla health row with a flat bar: a lagging "recent damage" trail,
 * white border flash on hits, an absorption strip on top, and a fill color that
 * changes with Wither, Poison or being fully frozen.
 */
public final class HealthBar {

    public static final int W = 81;
    public static final int H = 9;

    /**
     * A negative value means no trail yet, so the first frame starts the trail at current health
     * instead of easing from zero.
     */
    private static float shown = -1f;   // lagging display value (eases toward real hp)
    private static long lastTick;

    /**
     * Cancels only the vanilla health row; every other overlay still renders.
     */
    public static void hideVanilla(RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id()))
            event.setCanceled(true);
    }

    public static void render(ForgeGui gui, GuiGraphics g, float pt, int sw, int sh) {
        Minecraft mc = gui.getMinecraft();
        if (mc.options.hideGui || !gui.shouldDrawSurvivalElements()) return;
        if (!(mc.getCameraEntity() instanceof Player p)) return;

        int x = sw / 2 - 91;
        // Read before leftHeight is bumped, so the bar takes the row the vanilla hearts would have
        // used.
        int y = sh - gui.leftHeight;
        gui.leftHeight += 10;  // keep the vanilla rows that render below from overlapping

        float hp = Math.max(0, p.getHealth());
        // At least 1, so the hp/max ratios below never divide by zero.
        float max = Math.max(1, p.getMaxHealth());
        float abs = p.getAbsorptionAmount();
        // tickCount, not frames, drives the trail. A counter going backwards, or healing, snaps
        // the trail to hp. Each tick lowers it by 12% of the gap, at least 0.25 (gap 10 gives 1.2
        // per tick), and never below hp.
        long t = p.tickCount;

        // Lagging trail value: snaps up on healing, eases down on damage.
        if (shown < 0 || shown < hp || t < lastTick) shown = hp;
        else if (t != lastTick) shown = Math.max(hp, shown - Math.max(0.25f, (shown - hp) * 0.12f) * (t - lastTick));
        lastTick = t;

        // Blinks in pairs of ticks: hurtTime 9 and 8 show white, 7 and 6 black.
        boolean flash = p.hurtTime > 0 && (p.hurtTime / 2) % 2 == 0;

        // Border + track.
        g.fill(x - 1, y - 1, x + W + 1, y + H, flash ? 0xFFFFFFFF : 0xFF000000);
        g.fill(x, y, x + W, y + H - 1, 0xFF3A0C0C);

        // Main fill color: by effect state, red otherwise.
        int col = p.hasEffect(MobEffects.WITHER) ? 0xFF3A3A3A : p.hasEffect(MobEffects.POISON) ? 0xFF7A9A20
                : p.isFullyFrozen() ? 0xFF8AC8F0 : 0xFFD02828;

        // Clamped so health above max still fits the bar; hp 12 of 20 gives round(81 * 0.6) = 49
        // px.
        int wHp = Math.round(W * Mth.clamp(hp / max, 0, 1));
        int wShown = Math.round(W * Mth.clamp(shown / max, 0, 1));

        // Lagging damage trail.
        if (wShown > wHp) g.fill(x + wHp, y, x + wShown, y + H - 1, 0xFFF0C080);
        // Health fill with a top highlight + bottom shade for pop.
        if (wHp > 0) {
            g.fill(x, y, x + wHp, y + H - 1, col);
            g.fill(x, y, x + wHp, y + 1, 0x50FFFFFF);                 // bright top rim
            g.fill(x, y + H - 2, x + wHp, y + H - 1, 0x40000000);     // darker bottom rim
        }

        // Regeneration sweep.
        if (p.hasEffect(MobEffects.REGENERATION) && wHp > 2) {
            // The 4 px band moves 2 px per tick from x-4 to x+wHp+3, then wraps; the next line
            // clips it to the fill.
            int sx = x + (int) ((p.tickCount + pt) * 2f % (wHp + 8)) - 4;
            g.fill(Math.max(x, sx), y, Math.min(x + wHp, sx + 4), y + H - 1, 0x50FFFFFF);
        }

        // Absorption overlay strip (rendered over the top portion).
        if (abs > 0) {
            // Measured against max health, so absorption equal to max covers the full width.
            int wAbs = Math.round(W * Mth.clamp(abs / max, 0, 1));
            g.fill(x, y, x + wAbs, y + 3, 0xFFF0C030);
        }

        // Numeric " 12 / 20 " (+abs). Small, centered, white with a shadow.
        String s = (int) Math.ceil(hp) + " / " + Math.round(max) + (abs > 0 ? "  +" + (int) Math.ceil(abs) : "");
        g.pose().pushPose();
        float ts = 0.75f;
        // Font width is multiplied by ts because the scale applies only after this translate.
        g.pose().translate(x + W / 2f - mc.font.width(s) * ts / 2f, y + 1.5f, 0);
        g.pose().scale(ts, ts, 1f);
        g.drawString(mc.font, s, 0, 0, 0xFFFFFFFF, true);
        g.pose().popPose();
    }

    private HealthBar() {}
}
