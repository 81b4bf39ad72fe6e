/*
 * Shows one art quest as a parchment panel and lets a demon player accept it or hand it in. The
 * constructor looks the quest up by ordinal and falls back to RUI when none matches. Each frame,
 * render reads the shared ClientSlayerState.DATA and the local player's inventory. It picks one of
 * five intro texts (human, already has an art, offer, ready, progress) and lists every requirement
 * with capped progress. It then sets the action button's label, enabled state and visibility
 * before the widgets are drawn. The one action button sends an NpcActionPacket with code 5 and the
 * quest ordinal, then closes the screen.
 */
package com.quavovia.client.screen;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;
import com.quavovia.quest.ArtQuest;
import com.quavovia.quest.ArtQuestLogic;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * Quest sheet of an NPC: who gives the quest, the blood art it leads to, what is owed
 * (kills, items) and the player's progress. A human sees only the giver's line and no
 * accept button.
 */
public class ArtQuestScreen extends Screen {

    /**
     * Panel size in pixels; every layout offset below is measured inside this box: giver at top+9,
     * art line at top+25, intro at top+40, list no higher than top+96, buttons at top+H-28.
     */
    static final int W = 250;
    static final int H = 176;
    /**
     * Colours passed straight to the draw calls; PAPER and PAPER_DARK are the two colours given to
     * the panel's gradient fill.
     */
    static final int PAPER = -14019562;
    static final int PAPER_DARK = -15135987;
    static final int INK = -860984;
    static final int INK_SOFT = -3561062;
    static final int BLOOD = -5234642;
    static final int DONE = -8400501;

    /**
     * Never null after construction, so render can read it without checks.
     */
    private final ArtQuest quest;
    /**
     * Recomputed on every init and read by render, so the panel follows the current screen size.
     */
    private int left, top;
    /**
     * Kept so render can relabel, enable and show or hide the one action button each frame.
     */
    private Button act;

    public ArtQuestScreen(int questOrdinal) {
        super(Component.m_237115_("screen.quavovia.artquest.title"));
        ArtQuest q = ArtQuest.byOrdinal(questOrdinal);
        // An unknown ordinal falls back to RUI rather than leaving the screen without a quest.
        this.quest = q != null ? q : ArtQuest.RUI;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel, e.g. a 480 px wide screen gives (480 - 250) / 2 = 115.
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;

        // Starts with an empty label; render sets the real label before the first frame's widgets
        // are drawn.
        act = m_142416_(Button
                .m_253074_(Component.m_237119_(),
                        b -> {
                            // Only action code 5 and the quest ordinal are sent, so accepting and
                            // offering up produce the same packet.
                            ModNetwork.CHANNEL
                                    .sendToServer(new NpcActionPacket(5, quest.ordinal()));
                            m_7379_();
                        })
                .m_252987_(left + 20, top + H - 28, 140, 20).m_253136_());
        // A 64 px button at W-84 leaves a 20 px right margin, matching the action button's left
        // margin of 20.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(left + W - 84, top + H - 28, 64, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // Dim shadow + parchment
        g.m_280509_(left - 4, top - 4, left + W + 4, top + H + 4, -16120827);
        g.m_280024_(left, top, left + W, top + H, PAPER, PAPER_DARK);
        // Colour ribbon matching the quest's art.
        g.m_280509_(left, top, left + 5, top + H, 0xFF000000 | quest.art.color());

        // Who asks for it.
        Component giver = Component.m_237115_(quest.giverKey());
        // The push, translate to the panel's horizontal centre and 1.35 scale, then the draw at
        // minus half the text width, centre the enlarged giver name; the pop keeps the scale off
        // all later text.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left + W / 2f, top + 9, 0.0F);
        g.m_280168_().m_85841_(1.35f, 1.35f, 1f);
        g.m_280614_(this.f_96547_, giver, -this.f_96547_.m_92852_(giver) / 2, 0, INK, false);
        g.m_280168_().m_85849_();

        Component art = Component.m_237110_("screen.quavovia.artquest.art",
                Component.m_237115_(quest.art.translationKey()));
        g.m_280614_(this.f_96547_, art, left + W / 2 - this.f_96547_.m_92852_(art) / 2, top + 25, BLOOD, false);

        SlayerData d = ClientSlayerState.DATA;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        boolean demon = d.isDemon();
        // Compares against the player's active quest id; a null active quest gives false, so no
        // progress counts for an unaccepted quest.
        boolean mine = quest.id().equals(d.artQuest());
        // Kill progress is counted only for the player's own quest.
        boolean kills = mine && ArtQuestLogic.killsDone(d, quest);
        // Items are counted whenever a player exists, but the result only matters in the branch
        // for the player's own quest.
        boolean items = player != null && ArtQuestLogic.itemsReady(player.m_150109_(), quest);

        Component intro;
        Component btn = Component.m_237115_("screen.quavovia.artquest.accept");
        // Stays false in the human, already-has-art and progress branches, so the button is only
        // pressable to accept or to hand in a finished quest.
        boolean can = false;
        if (!demon) {
            intro = Component.m_237115_(quest.key("human"));
        } else if (d.bloodArt() != null) {
            intro = Component.m_237110_("screen.quavovia.artquest.has_art",
                    Component.m_237115_(d.bloodArt().translationKey()));
        } else if (!mine) {
            // Null when the player has no quest or an id that matches none; then only the offer
            // text is shown.
            ArtQuest other = ArtQuest.byId(d.artQuest());
            intro = other == null
                    ? Component.m_237115_(quest.key("offer"))
                    : Component.m_237115_(quest.key("offer")).m_130946_("\n\n")
                            .m_7220_(Component.m_237110_("screen.quavovia.artquest.switch",
                                    Component.m_237115_(other.art.translationKey())).m_130940_(ChatFormatting.GRAY));
            // Accepting is allowed even while another quest is active; the grey switch note names
            // the art that quest would have given.
            can = true;
        } else if (kills && items) {
            intro = Component.m_237115_(quest.key("ready"));
            btn = Component.m_237115_("screen.quavovia.artquest.offer_up");
            can = true;
        } else {
            intro = Component.m_237115_(quest.key("progress"));
            btn = Component.m_237115_("screen.quavovia.artquest.offer_up");
        }
        int y = top + 40;
        // Intro is wrapped to W-30 px and drawn at 10 px per line, so a long text pushes the
        // requirement list down.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(intro, W - 30)) {
            g.m_280649_(this.f_96547_, line, left + 15, y, INK_SOFT, false);
            y += 10;
        }

        // The list, with your progress - only while you still owe it.
        if (demon && d.bloodArt() == null) {
            // A three-line intro ends at top+70, so the list starts at max(top+74, top+96) =
            // top+96; only intros longer than about five lines move it lower.
            y = Math.max(y + 4, top + 96);
            g.m_280614_(this.f_96547_, Component.m_237115_("screen.quavovia.artquest.needs"),
                    left + 15, y, INK, false);
            y += 11;
            for (int i = 0; i < quest.reqs.size(); i++) {
                ArtQuest.Req r = quest.reqs.get(i);
                int have;
                MutableComponent what;
                if (r.isKill()) {
                    // Progress is looked up by the requirement's position i and capped at its
                    // count, so the row never shows more than required; another quest shows 0.
                    have = mine ? Math.min(r.count(), d.artProgress(i)) : 0;
                    what = Component.m_237115_("artquest.quavovia.target." + r.target().id());
                    if (r.sickle()) {
                        what.m_7220_(Component.m_237115_("screen.quavovia.artquest.with_sickle"));
                    }
                } else {
                    // Held items are capped at the requirement too, and count as 0 when there is
                    // no local player.
                    have = player == null ? 0
                            : Math.min(r.count(), ArtQuestLogic.count(player.m_150109_(), r.item().get()));
                    what = Component.m_237115_(r.item().get().m_5524_());
                }
                // A met row gets a check mark and the DONE colour, an open one a dot and INK_SOFT.
                boolean ok = have >= r.count();
                MutableComponent row = Component.m_237113_(ok ? "✔ " : "· ")
                        .m_7220_(what)
                        .m_130946_(" " + have + " / " + r.count());
                g.m_280614_(this.f_96547_, row, left + 20, y, ok ? DONE : INK_SOFT, false);
                y += 10;
            }
        }

        // Set every frame before the base draw, so changes to DATA or the inventory while the
        // screen is open show up at once.
        act.m_93666_(btn);
        act.f_93623_ = can;
        act.f_93624_ = demon && d.bloodArt() == null;
        super.m_88315_(g, mx, my, pt);
    }
}
