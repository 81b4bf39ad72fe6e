// Plain stand-in for net.minecraftforge.common.capabilities.CapabilityManager, written for this project.
package net.minecraftforge.common.capabilities;

public class CapabilityManager {
}
