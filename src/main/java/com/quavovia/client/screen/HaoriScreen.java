/*
 * Runs a tailor dialog where the player chooses one of seven patterns and one of eight colors,
 * previews the matching armour texture, and asks the server to craft it. The selection lives in
 * the pattern and color fields. Pattern buttons and swatch clicks write them, and each render pass
 * reads them to disable the current pattern button, frame the chosen swatch, pick the preview
 * texture and build the craft packet's payload. The render pass also recounts the player's uniform
 * tops and wool on every frame. It enables the craft button only when that cost is met or the
 * player is in creative mode.
 */
package com.quavovia.client.screen;

import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;
import com.quavovia.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;

/**
 * The tailor's screen: pick a haori pattern and one of eight palette colors,
 * see a live front/back preview, and craft it.
 */
public class HaoriScreen extends Screen {

    /**
     * Panel size in pixels; every widget and drawing position is an offset from left and top.
     */
    static final int W = 280, H = 186;
    static final int PAPER = 0xFFEFE4CC, PAPER_DARK = 0xFFD9C9A6,
            INK = 0xFF2A1A10, INK_SOFT = 0xFF6A5240,
            WOOD = 0xFF3B2414, GREEN = 0xFF2E7D32, RED = 0xFFB02020;

    /** The eight palette colors, indexed by color id. */
    static final int[] SWATCH = {
            0xFF222228,
            0xFFB02628,
            0xFF2E7C48,
            0xFF2C54B0,
            0xFF703E9C,
            0xFFE884AC,
            0xFFE07C2A,
            0xFFE8E8E2
    };

    /**
     * Panel origin, set during widget setup by splitting the leftover space evenly around the W by
     * H panel; e.g. 400 pixels across gives left = (400 - 280) / 2 = 60.
     */
    private int left, top;
    /**
     * Current selection; both start at 0, so the screen opens on pattern 0 with the first swatch
     * color. Color is assigned only by the swatch click loop, so it stays a valid SWATCH index.
     */
    private int pattern, color;

    /**
     * Kept so the render pass can toggle each button's active flag; the index matches the pattern
     * number.
     */
    private final Button[] patternButtons = new Button[7];
    /**
     * Kept so the render pass can enable or disable it; its payload packs, for example, pattern 3
     * and color 5 as 3 * 16 + 5 = 53, and the color fits in the low four bits because it is below
     * 16.
     */
    private Button craft;

    public HaoriScreen() {
        super(Component.m_237115_("screen.quavovia.tailor.title"));
    }

    @Override
    protected void m_7856_() {
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;

        // Seven buttons stacked 18 pixels apart, so button 6 sits at top + 136; the loop variable
        // is copied into patternIndex because the lambda needs an effectively final value.
        for (int i = 0; i < 7; i++) {
            int patternIndex = i;
            patternButtons[i] = this.m_142416_(Button.m_253074_(
                    Component.m_237115_("haori.quavovia.pattern." + i),
                    b -> pattern = patternIndex
            ).m_252987_(left + 10, top + 28 + i * 18, 70, 16).m_253136_());
        }

        // Pattern and color travel packed into one int: pattern * 16 + color.
        craft = this.m_142416_(Button.m_253074_(
                Component.m_237115_("screen.quavovia.tailor.craft"),
                b -> ModNetwork.CHANNEL.sendToServer(
                        new NpcActionPacket(2, pattern * 16 + color))
        ).m_252987_(left + W - 140, top + H - 26, 70, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(left + W - 66, top + H - 26, 56, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Two-column grid where even indices go left and odd ones go right, 26 pixels apart; e.g.
     * swatch 5 is column 1, row 2, at left + 118, top + 82.
     */
    int swatchX(int i) {
        return left + 92 + (i % 2) * 26;
    }

    /**
     * The row is i / 2, so the eight swatches fill four rows.
     */
    int swatchY(int i) {
        return top + 30 + (i / 2) * 26;
    }

    /**
     * A press inside a swatch's 22-pixel square selects that color and is consumed; any other
     * press, including one on the 2-pixel frame, falls through to the superclass so the buttons
     * still respond.
     */
    @Override
    public boolean m_6375_(double mx, double my, int button) {
        for (int i = 0; i < SWATCH.length; i++) {
            if (mx >= swatchX(i) && mx < swatchX(i) + 22
                    && my >= swatchY(i) && my < swatchY(i) + 22) {
                color = i;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280509_(left - 4, top - 4, left + W + 4, top + H + 4, WOOD);
        g.m_280024_(left, top, left + W, top + H, PAPER, PAPER_DARK);

        g.m_280614_(this.f_96547_, this.f_96539_,
                left + W / 2 - this.f_96547_.m_92852_(this.f_96539_) / 2,
                top + 10, INK, false);

        // The selected pattern's button is disabled.
        for (int i = 0; i < patternButtons.length; i++) {
            // Set on every frame instead of inside the button callbacks, so the disabled button
            // always tracks the current pattern.
            patternButtons[i].f_93623_ = i != pattern;
        }

        // The two-column palette grid; the chosen swatch gets a gold frame.
        for (int i = 0; i < SWATCH.length; i++) {
            int sx = swatchX(i), sy = swatchY(i);
            g.m_280509_(sx - 2, sy - 2, sx + 24, sy + 24,
                    i == color ? 0xFFC9A23C : 0xFF5A4232);
            g.m_280509_(sx, sy, sx + 22, sy + 22, SWATCH[i]);
        }

        // Live preview of the armour texture, drawn from both faces.
        var texture = new ResourceLocation("quavovia",
                "textures/models/armor/haori_p" + pattern + "_c" + color + ".png");
        // Preview origin: labels sit 10 pixels above it, the back view starts 70 pixels to the
        // right, and the name line sits 66 pixels below.
        int px = left + 158, py = top + 30;
        g.m_280614_(this.f_96547_, Component.m_237115_("screen.quavovia.tailor.front"),
                px, py - 10, INK_SOFT, false);
        // Body in the middle, an arm on each side.
        g.m_280411_(texture, px + 12, py, 40, 60, 20, 20, 8, 12, 64, 32);
        // The same 4x12 region of the 64x32 texture is drawn on both sides, stretched to 12x60,
        // while the body's 8x12 region is stretched to 40x60 between them.
        g.m_280411_(texture, px, py, 12, 60, 44, 20, 4, 12, 64, 32);
        g.m_280411_(texture, px + 52, py, 12, 60, 44, 20, 4, 12, 64, 32);
        g.m_280614_(this.f_96547_, Component.m_237115_("screen.quavovia.tailor.back"),
                px + 70, py - 10, INK_SOFT, false);
        g.m_280411_(texture, px + 70, py, 40, 60, 32, 20, 8, 12, 64, 32);

        g.m_280614_(this.f_96547_,
                Component.m_237115_("haori.quavovia.pattern." + pattern)
                        .m_130946_(" · ")
                        .m_7220_(Component.m_237115_("haori.quavovia.color." + color)),
                px, py + 66, INK, false);

        // Cost line: one uniform top and three wool; creative players need neither.
        var player = this.f_96541_.f_91074_;
        // Counts uniform tops across the whole inventory; with no player, both counts stay 0.
        int tops = player == null ? 0 : player.m_150109_().m_18947_(ModItems.UNIFORM_TOP.get());
        int wool = 0;
        if (player != null) {
            // Sums stack sizes over every slot whose item carries the tested tag, so wool split
            // across several stacks adds up.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (player.m_150109_().m_8020_(i).m_204117_(ItemTags.f_13167_)) {
                    wool += player.m_150109_().m_8020_(i).m_41613_();
                }
            }
        }
        boolean creative = player != null && player.m_150110_().f_35937_;
        int y = top + H - 50;
        g.m_280614_(this.f_96547_,
                Component.m_237115_("item.quavovia.uniform_top")
                        .m_130946_(" " + tops + "/1"),
                left + 92, y, tops >= 1 ? GREEN : RED, false);
        g.m_280614_(this.f_96547_,
                Component.m_237115_("screen.quavovia.tailor.wool")
                        .m_130946_(" " + wool + "/3"),
                left + 92, y + 11, wool >= 3 ? GREEN : RED, false);
        // Creative mode skips the cost check here, although the counts above still show in red
        // when short.
        craft.f_93623_ = creative || (tops >= 1 && wool >= 3);

        super.m_88315_(g, mx, my, pt);
    }
}
