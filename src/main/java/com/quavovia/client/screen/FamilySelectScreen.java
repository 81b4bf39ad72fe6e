/*
 * Lays out one button per Family value in a two-column grid centred on the screen, with Back below
 * it. Each button opens FamilyConfirmScreen for its family with this screen as parent.
 * familyButtons keeps the buttons in Family.values() order so render can draw each family's blade
 * swatch on top of its own button.
 */
package com.quavovia.client.screen;

import com.quavovia.data.Family;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class FamilySelectScreen extends SelectionScreenBase {

    private static final int BUTTON_W = 176;
    private static final int BUTTON_H = 20;
    private static final int GAP = 4;

    /**
     * Rebuilt on each init in Family.values() order; render pairs entry i with families[i].
     */
    private final List<Button> familyButtons = new ArrayList<>();

    public FamilySelectScreen(Screen parent) {
        super(Component.m_237115_("screen.quavovia.family.title"), parent);
    }

    private int top() {
        // Rows round up, so an odd count leaves the right column one short; 7 families give 4
        // rows.
        int rows = (Family.values().length + 1) / 2;
        // Centres the grid vertically; 4 rows of 24 px put the top at height/2 - 48.
        return this.f_96544_ / 2 - rows * (BUTTON_H + GAP) / 2;
    }

    @Override
    protected void m_7856_() {
        // Cleared first, or each re-init would append a second set and break the index pairing in
        // render.
        familyButtons.clear();
        Family[] families = Family.values();
        int rows = (families.length + 1) / 2;
        int top = top();
        int cx = this.f_96543_ / 2;

        for (int i = 0; i < families.length; i++) {
            Family f = families[i];
            // Fills column by column: with 4 rows, indices 0-3 go left and 4-6 go right.
            int col = i / rows;
            int row = i % rows;
            // Splits the 4 px gap evenly on both sides of the centre.
            int x = col == 0 ? cx - BUTTON_W - GAP / 2 : cx + GAP / 2;
            int y = top + row * (BUTTON_H + GAP);

            Component label = Component.m_237115_(f.translationKey())
                    .m_130946_(" · ")
                    .m_7220_(Component.m_237115_(f.breathing().translationKey()));
            // Families with more than one selectable breathing show the choice text instead of
            // naming a breathing.
            if (f.selectableBreathings().size() > 1) {
                label = Component.m_237115_(f.translationKey()).m_130946_(" · ")
                        .m_7220_(Component.m_237115_("screen.quavovia.family.choice"));
            }

            Button b = Button.m_253074_(label, btn -> this.f_96541_.m_91152_(new FamilyConfirmScreen(this, f)))
                    .m_252987_(x, y, BUTTON_W, BUTTON_H)
                    .m_253136_();
            familyButtons.add(b);
            this.m_142416_(b);
        }

        // Back sits 6 px under the last grid row.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                b -> this.f_96541_.m_91152_(parent))
                .m_252987_(cx - 50, top + rows * (BUTTON_H + GAP) + 6, 100, BUTTON_H).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        // Title goes 18 px above the grid's top.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, top() - 18, 0xFFFFFF);
        // Widgets are drawn first so the swatches land on top of the buttons.
        super.m_88315_(g, mx, my, pt);

        Family[] families = Family.values();
        for (int i = 0; i < familyButtons.size(); i++) {
            Button b = familyButtons.get(i);
            // Swatch sits 5 px in and 6 px down on its button, using the family's default blade
            // colour.
            drawSwatch(g, b.m_252754_() + 5, b.m_252907_() + 6, 8, families[i].bladeColor());
        }
    }
}
