// Plain stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent, written for this project.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Mods place their HUD overlays in the ordered list, each right after the one it goes above. */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> overlays;
    private final String modId;

    /** Fired for one mod at a time: its overlay ids take the mod's namespace. */
    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> overlays, String modId) {
        this.overlays = overlays;
        this.modId = modId;
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int at = overlays.size();
        for (int i = 0; i < overlays.size(); i++) {
            if (overlays.get(i).id().equals(other)) at = i + 1;
        }
        overlays.add(at, new NamedGuiOverlay(new ResourceLocation(modId, id), overlay));
    }

}
