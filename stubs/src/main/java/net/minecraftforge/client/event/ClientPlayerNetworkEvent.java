// Plain stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent, written for this project.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut {
    }
}
