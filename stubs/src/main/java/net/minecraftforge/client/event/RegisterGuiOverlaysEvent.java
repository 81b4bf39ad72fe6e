// Plain stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent, written for this project.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent {
}
