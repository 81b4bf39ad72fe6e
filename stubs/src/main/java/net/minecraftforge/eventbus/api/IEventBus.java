// Plain stand-in for net.minecraftforge.eventbus.api.IEventBus, written for this project.
package net.minecraftforge.eventbus.api;

public class IEventBus {
}
