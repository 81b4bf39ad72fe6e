/*
 * Shows one breathing style's master and offers the action that fits the local player's slayer
 * state. The style is fixed at construction, and the action button is created once. Each render
 * pass then reads ClientSlayerState.DATA, picks a message key, and relabels and enables or
 * disables the button to match. Pressing the button sends the style's ordinal to the server with
 * action 4 and closes the screen.
 */
package com.quavovia.client.screen;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.Breathing;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The breathing master's screen: start training in this master's style, or
 * learn it once enough training kills are done.
 */
public class MasterScreen extends Screen {

    static final int W = 230, H = 140;
    static final int PAPER = 0xFFEFE4CC, PAPER_DARK = 0xFFD9C9A6,
                     INK = 0xFF2A1A10, INK_SOFT = 0xFF6A5240, WOOD = 0xFF3B2414;

    private final Breathing breathing;
    private int left, top;
    private Button act;

    /**
     * Out-of-range ordinals such as -1 or values().length fall back to WATER, so the screen always
     * has a style.
     */
    public MasterScreen(int breathingOrdinal) {
        super(Component.m_237115_("screen.quavovia.master.title"));
        var all = Breathing.values();
        this.breathing = breathingOrdinal >= 0 && breathingOrdinal < all.length
                ? all[breathingOrdinal] : Breathing.WATER;
    }

    @Override
    protected void m_7856_() {
        left = (this.f_96543_ - W) / 2;
        top = (this.f_96544_ - H) / 2;

        // Created with an empty label because the render pass sets its text and active state
        // before it is drawn.
        act = this.m_142416_(Button.m_253074_(Component.m_237119_(), b -> {
            ModNetwork.CHANNEL.sendToServer(
                    new NpcActionPacket(4, breathing.ordinal()));
            this.m_7379_();
        }).m_252987_(left + 20, top + H - 28, 120, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> this.m_7379_())
                .m_252987_(left + W - 84, top + H - 28, 64, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        int color = breathing.gaugeColor();

        g.m_280509_(left - 4, top - 4, left + W + 4, top + H + 4, WOOD);
        g.m_280024_(left, top, left + W, top + H, PAPER, PAPER_DARK);
        g.m_280509_(left, top, left + 6, top + H, color);

        var name = Component.m_237115_(breathing.translationKey());
        g.m_280168_().m_85836_();
        // Translating to the anchor before scaling by 1.5 keeps the title centred: drawing at
        // minus half the unscaled width puts its middle on the anchor.
        g.m_280168_().m_252880_(left + W / 2f, top + 12, 0);
        g.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        g.m_280614_(this.f_96547_, name, -this.f_96547_.m_92852_(name) / 2, 0, INK, false);
        g.m_280168_().m_85849_();

        // What the slayer's progress is — and what the button should do.
        SlayerData d = ClientSlayerState.DATA;
        String key;
        Object[] args = {};
        Component button = Component.m_237115_("screen.quavovia.master.start");
        boolean enabled = false;

        // The checks run in order and the first match wins, so a demon always gets "demon". For a
        // slayer with no style, training in another style gives "switch", training in this one
        // with 3 kills gives "progress" with 3 and 5, and 5 or more kills give "ready" with the
        // learn label.
        if (d.isDemon()) {
            key = "demon";
        } else if (!d.isSlayer()) {
            key = "not_slayer";
        } else if (d.breathing() == breathing) {
            key = "has_this";
        } else if (d.breathing() != null) {
            key = "has_other";
        } else if (!breathing.id().equals(d.trainBreathing())) {
            // An empty training id means no training has started, which gives "offer" instead of
            // "switch"; both pass the kill target 5 and enable the button.
            key = d.trainBreathing().isEmpty() ? "offer" : "switch";
            args = new Object[]{5};
            enabled = true;
        } else if (d.trainKills() < 5) {
            key = "progress";
            args = new Object[]{d.trainKills(), 5};
        } else {
            key = "ready";
            enabled = true;
            button = Component.m_237115_("screen.quavovia.master.learn");
        }

        // Wraps the message to W - 28 pixels and steps 11 pixels per line, starting at top + 40.
        var wrapped = this.f_96547_.m_92923_(
                Component.m_237110_("screen.quavovia.master." + key, args), W - 28);
        int y = top + 40;
        for (var line : wrapped) {
            g.m_280649_(this.f_96547_, line, left + 16, y, INK_SOFT, false);
            y += 11;
        }

        // Label and active state are refreshed on every frame, so changes to the client's slayer
        // data show up while the screen is open.
        act.m_93666_(button);
        act.f_93623_ = enabled;

        super.m_88315_(g, mx, my, pt);
    }
}
