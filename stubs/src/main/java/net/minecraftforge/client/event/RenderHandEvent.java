// Plain stand-in for net.minecraftforge.client.event.RenderHandEvent, written for this project.
package net.minecraftforge.client.event;

public class RenderHandEvent {
}
