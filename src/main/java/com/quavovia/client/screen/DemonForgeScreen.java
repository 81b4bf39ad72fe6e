/*
 * Lists every forge recipe in DemonForgeLogic.RECIPES, eight per page, with its result and its
 * costs counted against the local player's inventory. A note appears when the player's blood art
 * does not fit the recipe. The current page lives in a static field, so it survives closing and
 * reopening, and it is clamped whenever the widgets are built. Init creates Make buttons only for
 * the visible recipes, stored at their global recipe index. Render recomputes affordability each
 * frame and enables a button only for a demon whose art fits and who is in creative mode or holds
 * every cost. A press sends an NpcActionPacket with code 3 and the recipe index.
 */
package com.quavovia.client.screen;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Demon forge: a paged list of recipes, each with its result, its item costs checked
 * against the player's inventory and, where needed, the blood art it requires.
 */
public class DemonForgeScreen extends Screen {

    static final int W = 300;
    static final int ROW = 22;
    static final int BG = -15069680;
    static final int BG2 = -14020074;
    static final int EDGE = -7725530;
    static final int TEXT = -991024;
    static final int SOFT = -4679536;
    static final int GREEN = -8597380;
    static final int RED = -2076592;

    /**
     * Static, so the chosen page is shared by every instance and kept between openings.
     */
    static final int PER_PAGE = 8;
    private static int page;

    private int left, top;
    private int h;
    /**
     * Indexed by global recipe position; only the current page's slots hold buttons, the rest stay
     * null.
     */
    private final Button[] buttons = new Button[DemonForgeLogic.RECIPES.size()];

    /**
     * Ceiling division: 17 recipes give (17 + 7) / 8 = 3 pages, 16 give 23 / 8 = 2.
     */
    static int pages() {
        return (DemonForgeLogic.RECIPES.size() + PER_PAGE - 1) / PER_PAGE;
    }

    public DemonForgeScreen() {
        super(Component.m_237115_("screen.quavovia.forge.title"));
    }

    @Override
    protected void m_7856_() {
        // Pulls a page left over from earlier back into range, e.g. page 3 with only 2 pages
        // becomes 1; with no recipes it stays 0.
        page = Math.max(0, Math.min(page, pages() - 1));

        // Fixed height: eight 22 px rows from top+32 end by top+204, clear of the bottom bar at
        // top+220.
        h = 246;
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - h) / 2;

        // Clears references left from the previous page so render only touches buttons built in
        // this pass.
        Arrays.fill(buttons, null);
        for (int i = page * PER_PAGE; i < Math.min(buttons.length, (page + 1) * PER_PAGE); i++) {
            // The lambda captures this final copy; it is the global index, so the packet names the
            // recipe's position in RECIPES.
            final int k = i;
            buttons[i] = this.m_142416_(Button.m_253074_(
                    Component.m_237115_("screen.quavovia.forge.make"),
                    b -> ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(3, k)))
                    .m_252987_(left + W - 58, top + 32 + (i - page * PER_PAGE) * ROW, 50, 18).m_253136_());
        }

        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> {
            // Adds pages() before subtracting so Java's remainder stays non-negative; page 0 of 3
            // wraps to (0 + 3 - 1) % 3 = 2.
            page = (page + pages() - 1) % pages();
            // Rebuilds the widgets so the buttons for the new page are created.
            this.m_232761_();
        }).m_252987_(left + 8, top + h - 26, 24, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> {
            page = (page + 1) % pages();
            this.m_232761_();
        }).m_252987_(left + W - 32, top + h - 26, 24, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(left + W / 2 - 30, top + h - 26, 60, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        g.m_280509_(left - 3, top - 3, left + W + 3, top + h + 3, EDGE);
        g.m_280024_(left, top, left + W, top + h, BG2, BG);

        Component title = Component.m_237115_("screen.quavovia.forge.title");
        g.m_280614_(this.f_96547_, title, left + W / 2 - this.f_96547_.m_92852_(title) / 2, top + 10, TEXT, true);

        SlayerData data = ClientSlayerState.DATA;
        boolean demon = data.isDemon();
        // A non-demon still sees every recipe; the note explains why all Make buttons stay
        // disabled.
        if (!demon) {
            Component no = Component.m_237115_("message.quavovia.forge_not_demon");
            g.m_280614_(this.f_96547_, no, left + W / 2 - this.f_96547_.m_92852_(no) / 2, top + 21, RED, false);
        }

        LocalPlayer player = this.f_96541_.f_91074_;
        boolean creative = player != null && player.m_150110_().f_35937_;

        // Page label is 1-based, e.g. "1 / 3" for the first page.
        String pg = (page + 1) + " / " + pages();
        g.m_280056_(this.f_96547_, pg, left + 38, top + h - 20, SOFT, false);

        for (int i = page * PER_PAGE; i < Math.min(DemonForgeLogic.RECIPES.size(), (page + 1) * PER_PAGE); i++) {
            DemonForgeLogic.Recipe r = DemonForgeLogic.RECIPES.get(i);
            int y = top + 32 + (i - page * PER_PAGE) * ROW;
            // Even global indices get a faint band, so rows alternate.
            if (i % 2 == 0) {
                g.m_280509_(left + 4, y - 2, left + W - 4, y + ROW - 4, 0x22FFFFFF);
            }

            ItemStack out = new ItemStack(r.result().get());
            g.m_280480_(out, left + 8, y);
            // Name is clipped to 90 px and raised 3 px when the art does not fit, leaving room for
            // the need_art line at y+10.
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(out.m_41786_().getString(), 90),
                    left + 28, y + (DemonForgeLogic.artOk(data.bloodArt(), r) ? 1 : -2), TEXT, false);

            // The ingredients: each drawn as its own little stack, the count
            // coloured by whether your pocket can cover it.
            int x = left + 28;
            boolean ok = true;
            StringBuilder tip = new StringBuilder();
            // First pass only decides whether every cost is covered; drawing happens in the second
            // pass.
            for (DemonForgeLogic.Cost c : r.costs()) {
                int have = player == null ? 0 : player.m_150109_().m_18947_(c.item().get());
                ok &= have >= c.count();
            }

            int cx = left + 120;
            for (DemonForgeLogic.Cost c : r.costs()) {
                int have = player == null ? 0 : player.m_150109_().m_18947_(c.item().get());
                ItemStack st = new ItemStack(c.item().get());
                // Each cost icon is drawn at 0.75 scale with the origin moved to cx; the pop keeps
                // the scale off the text.
                g.m_280168_().m_85836_();
                g.m_280168_().m_252880_(cx, y + 1, 0.0F);
                g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
                g.m_280480_(st, 0, 0);
                g.m_280168_().m_85849_();
                String n = have + "/" + c.count();
                g.m_280056_(this.f_96547_, n, cx + 13, y + 4, have >= c.count() ? GREEN : RED, false);
                // Next cost starts after the icon, the text and 6 px, e.g. 15 px of text moves cx
                // by 13 + 15 + 6 = 34.
                cx += 13 + this.f_96547_.m_92895_(n) + 6;
            }

            boolean artOk = DemonForgeLogic.artOk(data.bloodArt(), r);
            if (!artOk) {
                Component need = Component.m_237110_("screen.quavovia.forge.need_art",
                        Component.m_237115_(r.art().translationKey()));
                g.m_280614_(this.f_96547_, need, left + 28, y + 10, RED, false);
            }
            if (buttons[i] != null) {
                // Enabled only for a demon whose art fits, and only in creative mode or with every
                // cost held.
                buttons[i].f_93623_ = demon && artOk && (creative || ok);
            }
        }

        super.m_88315_(g, mx, my, pt);
    }
}
