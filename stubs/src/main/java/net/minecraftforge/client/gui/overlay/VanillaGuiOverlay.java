// Plain stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay, written for this project.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD overlays, in drawing order; only the boss bars draw anything here. */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar", (gui, g, pt, w, h) -> { }),
    BOSS_EVENT_PROGRESS("boss_event_progress", (gui, g, pt, w, h) -> gui.getMinecraft().bossOverlay().m_280652_(g)),
    PLAYER_HEALTH("player_health", (gui, g, pt, w, h) -> { }),
    AIR_LEVEL("air_level", (gui, g, pt, w, h) -> { });

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String id, IGuiOverlay overlay) { this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", id), overlay); }

    public ResourceLocation id() { return type.id(); }

    public NamedGuiOverlay type() { return type; }
}
