// Plain stand-in for net.minecraftforge.common.capabilities.CapabilityToken, written for this project.
package net.minecraftforge.common.capabilities;

public class CapabilityToken {
}
