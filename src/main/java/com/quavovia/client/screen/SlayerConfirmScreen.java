/*
 * Asks the player to confirm joining the slayer faction, with three explanatory lines under the
 * title. Confirm sends a ChooseFactionPacket carrying the slayer id and two empty strings, sets
 * ClientSlayerState.awaitingChoice, and clears the current screen. Back reopens the parent screen,
 * and Esc handling comes from SelectionScreenBase.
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

/**
 * Confirmation step before becoming a slayer. Confirm sends the choice to the
 * server and closes the screen; Back returns to the parent screen with nothing
 * sent.
 */
public class SlayerConfirmScreen extends SelectionScreenBase {

    public SlayerConfirmScreen(Screen parent) {
        super(Component.m_237115_(Faction.SLAYER.translationKey()), parent);
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Buttons sit 30 pixels below the vertical middle, side by side with a 10-pixel gap
        // centred on cx.
        int y = this.f_96544_ / 2 + 30;

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("screen.quavovia.slayer.confirm"),
                b -> {
                    ModNetwork.CHANNEL.sendToServer(
                            new ChooseFactionPacket(
                                    Faction.SLAYER.id(), "", ""));
                    // Set right after the packet is queued and before the screen is cleared.
                    ClientSlayerState.awaitingChoice = true;
                    this.f_96541_.m_91152_(null);
                })
                .m_252987_(cx - 105, y, 100, 20).m_253136_());
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.back"),
                b -> this.f_96541_.m_91152_(this.parent))
                .m_252987_(cx + 5, y, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 50;
        g.m_280653_(this.f_96547_, this.f_96539_.m_6881_().m_130940_(ChatFormatting.AQUA), cx, y, 0xFFFFFF);
        for (int i = 1; i <= 3; i++) {
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("screen.quavovia.slayer.line" + i),
                    cx, y + 6 + i * 13, 0xDDDDDD);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
