// Plain stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen, written for this project.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    /** Draws the entity model in a GUI: there is no renderer, so nothing is drawn. */
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) { }

    public static void renderEntityInInventoryFollowsMouse(GuiGraphics g, int x, int y, int scale, float lookX, float lookY,
            LivingEntity entity) {
        m_274545_(g, x, y, scale, lookX, lookY, entity);
    }
}
