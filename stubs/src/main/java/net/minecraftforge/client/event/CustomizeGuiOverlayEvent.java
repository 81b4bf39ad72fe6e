// Plain stand-in for net.minecraftforge.client.event.CustomizeGuiOverlayEvent, written for this project.
package net.minecraftforge.client.event;

public class CustomizeGuiOverlayEvent {
    public static class BossEventProgress {
    }
}
