/*
 * First step of the faction choice, built with no parent. It shows a title, a subtitle and two
 * buttons side by side, Slayer and Demon, each with a description tooltip. Each button opens its
 * confirmation screen with this screen as parent, so Back there returns here.
 */
package com.quavovia.client.screen;

import com.quavovia.data.Faction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public class FactionSelectScreen extends SelectionScreenBase {

    public FactionSelectScreen() {
        super(Component.m_237115_("screen.quavovia.faction.title"), null);
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        // The two 100 px buttons mirror each other around the centre with a 20 px gap:
        // cx-110..cx-10 and cx+10..cx+110.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_(Faction.SLAYER.translationKey()),
                b -> this.f_96541_.m_91152_(new SlayerConfirmScreen(this)))
                .m_252987_(cx - 110, cy - 10, 100, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("screen.quavovia.faction.slayer_desc")))
                .m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237115_(Faction.DEMON.translationKey()),
                b -> this.f_96541_.m_91152_(new DemonConfirmScreen(this)))
                .m_252987_(cx + 10, cy - 10, 100, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("screen.quavovia.faction.demon_desc")))
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // Title and subtitle sit 14 px apart, 50 and 36 px above the buttons' row centre.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 50, 0xFFFFFF);
        g.m_280653_(this.f_96547_,
                Component.m_237115_("screen.quavovia.faction.subtitle"),
                this.f_96543_ / 2, this.f_96544_ / 2 - 36, 0xAAAAAA);
        super.m_88315_(g, mx, my, pt);
    }
}
