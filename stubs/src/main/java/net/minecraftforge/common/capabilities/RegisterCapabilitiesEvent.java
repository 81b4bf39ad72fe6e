// Plain stand-in for net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent, written for this project.
package net.minecraftforge.common.capabilities;

public class RegisterCapabilitiesEvent {
}
