// Plain stand-in for net.minecraft.client.gui.components.BossHealthOverlay, written for this project.
package net.minecraft.client.gui.components;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client's boss bars by id, drawn top-centre one below the other down to a third of the screen. */
public class BossHealthOverlay {
    public final Map<UUID, LerpingBossEvent> events = new LinkedHashMap<>();
    private final Minecraft minecraft;

    public BossHealthOverlay(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Each bar posts BossEventProgress; one left uncancelled is the game's bar (here only its name). */
    public void m_280652_(GuiGraphics g) {
        int width = minecraft.guiWidth(), y = 12;
        for (LerpingBossEvent bar : events.values()) {
            CustomizeGuiOverlayEvent.BossEventProgress event = new CustomizeGuiOverlayEvent.BossEventProgress(
                    minecraft.m_91268_(), g, minecraft.m_91296_(), bar, width / 2 - 91, y, 10 + 9);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                g.m_280614_(minecraft.f_91062_, bar.m_18861_(), (width - minecraft.f_91062_.m_92852_(bar.m_18861_())) / 2,
                        y - 9, 0xFFFFFF, true);
            }
            y += event.getIncrement();
            if (y >= minecraft.guiHeight() / 3) break;
        }
    }
}
