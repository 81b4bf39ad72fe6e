// Plain stand-in for net.minecraftforge.event.server.ServerStoppedEvent, written for this project.
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
