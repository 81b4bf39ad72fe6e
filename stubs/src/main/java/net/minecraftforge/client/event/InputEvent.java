// Plain stand-in for net.minecraftforge.client.event.InputEvent, written for this project.
package net.minecraftforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered {
    }
}
