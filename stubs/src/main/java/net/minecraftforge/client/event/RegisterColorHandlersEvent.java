// Plain stand-in for net.minecraftforge.client.event.RegisterColorHandlersEvent, written for this project.
package net.minecraftforge.client.event;

public class RegisterColorHandlersEvent {
    public static class Item {
    }
}
