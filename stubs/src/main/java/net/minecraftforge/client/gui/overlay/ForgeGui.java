// Plain stand-in for net.minecraftforge.client.gui.overlay.ForgeGui, written for this project.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** The HUD as the overlays see it: the client, and how far the left and right rows have climbed. */
public class ForgeGui {
    private final Minecraft minecraft;
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Minecraft getMinecraft() { return minecraft; }

    /** Survival rows show for a player that can be hurt. */
    public boolean shouldDrawSurvivalElements() {
        return minecraft.f_91074_ != null && !minecraft.f_91074_.m_7500_() && !minecraft.f_91074_.m_5833_();
    }
}
