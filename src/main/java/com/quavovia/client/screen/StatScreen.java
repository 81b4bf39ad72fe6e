/*
 * Draws the character sheet for a slayer or demon and handles spending stat points. Everything is
 * read each frame from ClientSlayerState.DATA. render draws the player model, the rank, the
 * breathing or blood art, and one row per Stat with a pip bar, an effect line and a + box.
 * mouseClicked recomputes the same + box rectangles and sends a StatPacket, and the screen just
 * reflects whatever DATA holds on later frames. init adds travel buttons below the panel depending
 * on the player's current dimension and demon rank.
 */
package com.quavovia.client.screen;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.client.ModKeys;
import com.quavovia.data.Stat;
import com.quavovia.demon.DemonLogic;
import com.quavovia.demon.DemonRank;
import com.quavovia.network.FormActionPacket;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.StatPacket;
import com.quavovia.registry.ModDimensions;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

/**
 * The Stats screen: the player model on the left, their rank, style and
 * points, and five stat rows with a + button each, drawn over a parchment
 * texture.
 */
public class StatScreen extends Screen {

    /**
     * The texture sheet is 256×256, and render blits the top-left W×H region as the parchment
     * background.
     */
    private static final ResourceLocation TEX =
            new ResourceLocation("quavovia", "textures/gui/stat_screen.png");
    public static final int W = 256, H = 192;

    // Ink-on-parchment palette.
    private static final int INK = 0xFF2A1A10;       // near-black sumi ink
    private static final int INK_SOFT = 0xFF5A4232;  // faded brush strokes
    private static final int RED = 0xFFA82020;       // vermilion seal
    private static final int GOLD = 0xFF8A6418;      // muted old brass

    private int left, top;

    public StatScreen() {
        super(Component.translatable("screen.quavovia.stats"));
    }

    @Override
    protected void init() {
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;
        // Infinity Castle travel — Kizuki demons only.
        if (demon()) {
            boolean inside = this.minecraft != null && this.minecraft.level != null
                    && this.minecraft.level.dimension() == ModDimensions.INFINITY_CASTLE;
            // The button is enabled only when the rank derived from kill points is a Kizuki rank.
            // Otherwise it stays visible but greyed out, with an explanatory tooltip.
            boolean can = DemonRank.of(ClientSlayerState.DATA.killPoints()).isKizuki();
            Button castle = this.addRenderableWidget(
                    Button.builder(Component.translatable(inside
                            ? "screen.quavovia.stats.castle_leave"
                            : "screen.quavovia.stats.castle_enter"), b -> {
                        ModNetwork.CHANNEL.sendToServer(new FormActionPacket((byte) 6));
                        this.onClose();
                    }).bounds(this.width / 2 - 60, this.top + H + 4, 120, 20).build());
            castle.active = can;
            if (!can) castle.setTooltip(Tooltip.create(
                    Component.translatable("screen.quavovia.stats.castle_locked")));
        }
        // Leave button while in Yoko.
        if (this.minecraft != null && this.minecraft.level != null
                && this.minecraft.level.dimension() == ModDimensions.YOKO_MOUNTAIN) {
            // The Yoko leave button goes 22 pixels lower when the castle button exists, at
            // top+H+26 instead of top+H+4. That leaves a 2-pixel gap under the 20-pixel castle
            // button so the two don't overlap.
            this.addRenderableWidget(Button.builder(
                            Component.translatable("screen.quavovia.stats.yoko_leave"), b -> {
                        ModNetwork.CHANNEL.sendToServer(new FormActionPacket((byte) 7));
                        this.onClose();
                    }).bounds(this.width / 2 - 60, this.top + H + (demon() ? 26 : 4), 120, 20).build());
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Whether the client player is a demon. */
    private static boolean demon() {
        // Reads the shared client state on every call, so the demon/slayer styling follows changes
        // while the screen is open.
        return ClientSlayerState.DATA.isDemon();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.renderBackground(g);
        g.blit(TEX, this.left, this.top, 0, 0, W, H, 256, 256);

        SlayerData data = ClientSlayerState.DATA;
        Component title = Component.translatable("screen.quavovia.stats");
        g.drawString(this.font, title, this.left + W / 2 - this.font.width(title) / 2,
                this.top + 16, INK, false);

        // A player who is neither slayer nor demon sees only the title and a message. mouseClicked
        // also ignores the + boxes in this state.
        if (!data.isSlayer() && !data.isDemon()) {
            Component none = Component.translatable("screen.quavovia.stats.none");
            g.drawString(this.font, none, this.left + W / 2 - this.font.width(none) / 2,
                    this.top + 96, INK_SOFT, false);
            super.render(g, mouseX, mouseY, partial);
            return;
        }

        // ─── 3D model, floating over the parchment ──────────────────────
        if (this.minecraft != null && this.minecraft.player != null) {
            // The model stands at (left+50, top+132) at scale 40. The mouse offset is measured
            // from a point at top+70, roughly the head, so the model turns to face the cursor.
            InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                    this.left + 50, this.top + 132, 40,
                    this.left + 50 - mouseX, this.top + 70 - mouseY,
                    this.minecraft.player);
        }
        // ─── Left: rank + style (under the model) ──────────────────────
        drawCentered(g, demon() ? DemonLogic.rankName(DemonRank.of(data.killPoints()))
                : Component.translatable(data.rank().translationKey()),
                this.left + 50, this.top + 142, demon() ? RED : GOLD);
        // Demons show their blood art and slayers their breathing style. A null value shows a
        // placeholder text instead.
        Component style;
        if (demon()) {
            style = data.bloodArt() == null
                    ? Component.translatable("hud.quavovia.no_art")
                    : Component.translatable(data.bloodArt().translationKey());
        } else {
            style = data.breathing() == null
                    ? Component.translatable("screen.quavovia.stats.no_breathing")
                    : Component.translatable(data.breathing().translationKey());
        }
        drawSmallCentered(g, style, this.left + 50, this.top + 153, INK_SOFT);

        // ─── Above the panel: unspent points ────────────────────────────
        Component pts = Component.translatable("screen.quavovia.stats.points", data.statPoints());
        // Drawn red while unspent points remain, as a nudge to spend them.
        g.drawString(this.font, pts, this.left + 94, this.top + 34,
                data.statPoints() > 0 ? RED : INK_SOFT, false);

        // ─── Right: the five stats ──────────────────────────────────────
        Stat hoverStat = null;
        for (Stat s : Stat.values()) {
            // Rows are 22 pixels apart, so the stat with ordinal 4 sits at top+134. The row order
            // follows the enum declaration order.
            int ry = this.top + 46 + s.ordinal() * 22;
            int value = data.stat(s);
            g.drawString(this.font, Component.translatable(s.translationKey(demon())),
                    this.left + 94, ry + 4, INK, false);
            // Pips: filled up to the level, washed paper after.
            for (int i = 0; i < 30; i++) {
                // Each pip is 2 pixels wide with a 1-pixel gap, plus 1 extra pixel after every
                // five. For example, i = 5 lands at 128 + 15 + 1 = 144, and i = 29 at 128 + 87 + 5
                // = 220. The last pip therefore ends before the + box at 232.
                int px = this.left + 128 + i * 3 + (i / 5); // small gap each 5
                // Filled pips use red for demons and blue for slayers. Unfilled pips are a
                // low-alpha brown, so the parchment shows through.
                int c = i < value ? (demon() ? 0xFFB01020 : 0xFF2A6AA8) : 0x30402010;
                g.fill(px, ry + 5, px + 2, ry + 11, c);
            }
            String num = value + "/30";
            // The "value/30" text is right-aligned to end 4 pixels left of the + box.
            g.drawString(this.font, num, this.left + 232 - 4 - this.font.width(num),
                    ry + 13, INK_SOFT, false);
            // Effect at the current level.
            drawSmall(g, effect(s, data), this.left + 94, ry + 14, GOLD);

            // + button, red when a point can be spent.
            int bx = this.left + 232, by = ry + 4;
            // The same two conditions are checked again in mouseClicked before a point is sent.
            boolean active = data.statPoints() > 0 && value < 30;
            // The hover box is the same 11×11 rectangle mouseClicked tests. The description
            // tooltip appears on hover even when the box is inactive.
            boolean hover = mouseX >= bx && mouseX < bx + 11 && mouseY >= by && mouseY < by + 11;
            if (hover) hoverStat = s;
            // The + box is drawn as an outline, then a face coloured by active/hover, then a
            // vertical and a horizontal bar forming the plus.
            g.fill(bx, by, bx + 11, by + 11, 0xFF4E301A);     // outline
            g.fill(bx + 1, by + 1, bx + 10, by + 10,
                    active ? (hover ? 0xFFC03A2A : 0xFF8E5A34) : 0xFF6E5A48);
            g.fill(bx + 5, by + 3, bx + 6, by + 8,
                    active ? 0xFFF2E6CC : 0xFF9A8A78);       // the +
            g.fill(bx + 3, by + 5, bx + 8, by + 6, active ? 0xFFF2E6CC : 0xFF9A8A78);
        }

        // ─── Footer: progress to the next point ─────────────────────────
        int n = data.statKills() % 10;
        Component how = Component.translatable(demon()
                ? "screen.quavovia.stats.how_demon" : "screen.quavovia.stats.how_slayer",
                n, 10, 3, 30);
        drawSmallCentered(g, how, this.left + W / 2, this.top + H - 22, INK_SOFT);

        // The tooltip is drawn after the widgets so it stays on top of them.
        super.render(g, mouseX, mouseY, partial);
        if (hoverStat != null) {
            g.renderTooltip(this.font, Component.translatable(hoverStat.translationKey(demon()) + ".desc"),
                    mouseX, mouseY);
        }
    }

    /** The live effect of one stat at its current level. */
    private Component effect(Stat s, SlayerData data) {
        // Each stat turns its level into a translation argument. Vitality at level 4 gives 20.
        // Breath passes both level × 10 and the level. Focus shows the level for demons, or level
        // × 0.5 to one decimal for slayers, so level 3 shows "1.5".
        int lv = data.statLevel(s);
        return switch (s) {
            case STRENGTH -> Component.translatable("stat.quavovia.strength.effect", roman(lv));
            case VITALITY -> Component.translatable("stat.quavovia.vitality.effect", lv * 5);
            case AGILITY -> Component.translatable("stat.quavovia.agility.effect", roman(lv));
            case BREATH -> Component.translatable("stat.quavovia.breath.effect", lv * 10, lv);
            case FOCUS -> demon()
                    ? Component.translatable("stat.quavovia.regen.effect", lv)
                    : Component.translatable("stat.quavovia.focus.effect",
                            String.format("%.1f", lv * 0.5));
        };
    }

    private static String roman(int lv) {
        // Level 0 or below shows a dash. Levels above 6 are clamped, so level 8 still reads "VI".
        if (lv <= 0) return "-";
        String[] r = {"I", "II", "III", "IV", "V", "VI"};
        return r[Math.min(lv, 6) - 1];
    }

    private void drawCentered(GuiGraphics g, Component c, int cx, int y, int color) {
        g.drawString(this.font, c, cx - this.font.width(c) / 2, y, color, false);
    }

    /** Vanilla glyphs are heavy on parchment — draw the footnotes at 0.7×. */
    private void drawSmall(GuiGraphics g, Component c, int x, int y, int color) {
        // The translate is done before the scale so (x, y) stays in unscaled screen pixels while
        // the glyphs shrink to 0.7×. popPose restores the transform for later drawing.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(0.7F, 0.7F, 1F);
        g.drawString(this.font, c, 0, 0, color, false);
        g.pose().popPose();
    }

    private void drawSmallCentered(GuiGraphics g, Component c, int cx, int y, int color) {
        // The width is scaled by the same 0.7 factor, so centring matches the shrunken text. For
        // example, a 100-pixel string becomes 70 and starts at cx - 35.
        int w = (int) (this.font.width(c) * 0.7F);
        drawSmall(g, c, cx - w / 2, y, color);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        SlayerData data = ClientSlayerState.DATA;
        if (button == 0 && (data.isSlayer() || data.isDemon())) {
            for (Stat s : Stat.values()) {
                // Recomputes the + box position exactly as render does. A change to one must be
                // mirrored in the other.
                int bx = this.left + 232, by = this.top + 46 + s.ordinal() * 22 + 4;
                if (mouseX >= bx && mouseX < bx + 11 && mouseY >= by && mouseY < by + 11) {
                    if (data.statPoints() > 0 && data.stat(s) < 30) {
                        // Only the stat ordinal is sent as a byte. Nothing changes locally, and
                        // the new value appears once ClientSlayerState.DATA changes.
                        ModNetwork.CHANNEL.sendToServer(new StatPacket((byte) s.ordinal()));
                        if (this.minecraft != null && this.minecraft.player != null) {
                            this.minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(),
                                    0.5F, 1.2F);
                        }
                    }
                    // A click inside any + box is consumed even when no point can be spent, so it
                    // never falls through to the buttons.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Pressing the stats key binding while this screen is open closes it and consumes the key.
        if (ModKeys.STATS.matches(key, scan)) {
            this.onClose();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }
}
