/*
 * Confirms a slayer family and, when the family offers more than one breathing, picks the
 * breathing too. Init reads family.selectableBreathings(): with one option it shows Confirm and
 * Back side by side, otherwise one confirm button per breathing with Back beneath. Every confirm
 * goes through choose. Choose sends a ChooseFactionPacket with the slayer faction, family and
 * breathing ids, sets ClientSlayerState.awaitingChoice and closes the menu. Render shows the
 * breathing line, one blade colour swatch per option and, only for KAMADO, a gold note.
 */
package com.quavovia.client.screen;

import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.network.ChooseFactionPacket;
import com.quavovia.network.ModNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FamilyConfirmScreen extends SelectionScreenBase {

    private final Family family;

    public FamilyConfirmScreen(Screen parent, Family family) {
        super(Component.m_237115_(family.translationKey()), parent);
        this.family = family;
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 + 20;

        List<Breathing> options = family.selectableBreathings();
        // One option needs no choice, so a plain Confirm uses it directly.
        if (options.size() == 1) {
            this.m_142416_(Button.m_253074_(Component.m_237115_("screen.quavovia.confirm"),
                    b -> choose(options.get(0))).m_252987_(cx - 105, y, 100, 20).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                    b -> this.f_96541_.m_91152_(parent)).m_252987_(cx + 5, y, 100, 20).m_253136_());
        } else {
            for (int i = 0; i < options.size(); i++) {
                Breathing br = options.get(i);
                this.m_142416_(Button.m_253074_(
                        Component.m_237110_("screen.quavovia.confirm_with",
                                Component.m_237115_(br.translationKey())),
                        b -> choose(br))
                        .m_252987_(cx - 155 + i * 160, y, 150, 20).m_253136_());
            }
            // Back sits 26 px below the breathing buttons, centred.
            this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                    b -> this.f_96541_.m_91152_(parent))
                    .m_252987_(cx - 50, y + 26, 100, 20).m_253136_());
        }
    }

    /**
     * Shared by every confirm button, so the packet, the pending flag and closing always happen
     * together.
     */
    private void choose(Breathing breathing) {
        ModNetwork.CHANNEL.sendToServer(new ChooseFactionPacket(
                Faction.SLAYER.id(), family.id(), breathing.id()));
        ClientSlayerState.awaitingChoice = true;
        this.f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 50;

        g.m_280653_(this.f_96547_, this.f_96539_, cx, y, 0xFFFFFF);

        List<Breathing> options = family.selectableBreathings();
        // Names the single breathing, or shows a generic choice line when there are several.
        Component breathLine = options.size() == 1
                ? Component.m_237110_("screen.quavovia.family.breathing",
                        Component.m_237115_(options.get(0).translationKey()))
                : Component.m_237115_("screen.quavovia.family.breathing_choice");
        g.m_280653_(this.f_96547_, breathLine, cx, y + 16, 0xDDDDDD);

        Component colorLine = Component.m_237115_("screen.quavovia.family.blade");
        int w = this.f_96547_.m_92852_(colorLine);
        // Centres label, a 4 px gap and 14 px per swatch, e.g. a 40 px label and two swatches give
        // 72 px, so lineX = cx - 36.
        int lineX = cx - (w + 4 + options.size() * 14) / 2;
        g.m_280430_(this.f_96547_, colorLine, lineX, y + 30, 0xDDDDDD);
        for (int i = 0; i < options.size(); i++) {
            // Each swatch uses the blade colour the family gives for that breathing, in the same
            // order as the buttons.
            drawSwatch(g, lineX + w + 4 + i * 14, y + 29, 9, family.bladeColor(options.get(i)));
        }

        if (family == Family.KAMADO) {
            g.m_280653_(this.f_96547_,
                    Component.m_237115_("screen.quavovia.family.kamado_note").m_130940_(ChatFormatting.GOLD),
                    cx, y + 46, 0xFFFFFF);
        }
        super.m_88315_(g, mx, my, pt);
    }
}
