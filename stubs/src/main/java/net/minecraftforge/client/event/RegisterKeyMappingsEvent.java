// Plain stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent, written for this project.
package net.minecraftforge.client.event;

public class RegisterKeyMappingsEvent {
}
