// Plain stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent, written for this project.
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
    public static class Pre {
    }
}
