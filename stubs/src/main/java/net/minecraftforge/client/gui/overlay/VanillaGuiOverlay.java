// Plain stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay, written for this project.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD overlays, in drawing order; they draw nothing here. */
public enum VanillaGuiOverlay {
    PLAYER_HEALTH("player_health"),
    AIR_LEVEL("air_level"),
    HOTBAR("hotbar"),
    BOSS_EVENT_PROGRESS("boss_event_progress");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) { this.id = new ResourceLocation("minecraft", id); }

    public ResourceLocation id() { return id; }

    public NamedGuiOverlay type() { return new NamedGuiOverlay(id, (gui, g, pt, w, h) -> { }); }
}
