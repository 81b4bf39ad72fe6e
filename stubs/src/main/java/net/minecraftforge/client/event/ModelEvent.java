// Plain stand-in for net.minecraftforge.client.event.ModelEvent, written for this project.
package net.minecraftforge.client.event;

public class ModelEvent {
    public static class RegisterAdditional {
    }
}
