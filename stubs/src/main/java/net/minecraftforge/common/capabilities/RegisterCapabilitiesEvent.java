// Plain stand-in for net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent, written for this project.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus; each registered type has its capability. */
public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName());
    }
}
