// Plain stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent, written for this project.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** One HUD overlay being drawn. */
public class RenderGuiOverlayEvent extends Event {
    /**
     * Carries no window, unlike the Forge event, whose constructor takes one and whose getWindow
     * returns it.
     */
    private final GuiGraphics guiGraphics;
    private final float partialTick;
    private final NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
        this.guiGraphics = guiGraphics;
        this.partialTick = partialTick;
        this.overlay = overlay;
    }

    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    public float getPartialTick() { return partialTick; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    /** Before the overlay: cancelling skips it. */
    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) { super(guiGraphics, partialTick, overlay); }
    }

    public static class Post extends RenderGuiOverlayEvent {
        public Post(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) { super(guiGraphics, partialTick, overlay); }
    }
}
