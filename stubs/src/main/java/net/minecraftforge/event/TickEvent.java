// Plain stand-in for net.minecraftforge.event.TickEvent, written for this project.
package net.minecraftforge.event;

public class TickEvent {
    public static class ClientTickEvent {
    }
    public static enum Phase {
        END;
    }
    public static class PlayerTickEvent {
    }
    public static class ServerTickEvent {
    }
}
