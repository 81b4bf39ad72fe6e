/*
 * Confirmation page for joining the demon faction, opened with a parent screen to return to.
 * Confirming sends a ChooseFactionPacket with the demon faction id and empty family and breathing
 * ids, sets ClientSlayerState.awaitingChoice and closes the menu; Back reopens the parent. The
 * page draws the title in dark red above four translated description lines.
 */
package com.quavovia.client.screen;

import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.Faction;
import com.quavovia.network.ChooseFactionPacket;
import com.quavovia.network.ModNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DemonConfirmScreen extends SelectionScreenBase {

    public DemonConfirmScreen(Screen parent) {
        super(Component.m_237115_(Faction.DEMON.translationKey()), parent);
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 30;
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("screen.quavovia.demon.confirm"), b -> {
                    // Family and breathing ids go out as empty strings; only the faction id is
                    // filled.
                    ModNetwork.CHANNEL.sendToServer(new ChooseFactionPacket(Faction.DEMON.id(), "", ""));
                    // Marks that a choice is now pending on the shared client state before the
                    // screen is closed.
                    ClientSlayerState.awaitingChoice = true;
                    this.f_96541_.m_91152_(null);
                }).m_252987_(cx - 105, y, 100, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                b -> this.f_96541_.m_91152_(parent))
                .m_252987_(cx + 5, y, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 50;
        g.m_280653_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.DARK_RED), cx, y, 0xFFFFFF);
        // The four lines sit 13 px apart, the first 19 px below the title (y + 6 + 1 * 13).
        for (int i = 1; i <= 4; i++) {
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("screen.quavovia.demon.line" + i),
                    cx, y + 6 + i * 13, 0xDDDDDD);
        }
        super.m_88315_(g, mx, my, pt);
    }
}
