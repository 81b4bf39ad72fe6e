// Plain stand-in for net.minecraftforge.client.extensions.common.IClientItemExtensions, written for this project.
package net.minecraftforge.client.extensions.common;

public class IClientItemExtensions {
}
