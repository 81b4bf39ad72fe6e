// Plain stand-in for net.minecraftforge.event.server.ServerStartedEvent, written for this project.
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
