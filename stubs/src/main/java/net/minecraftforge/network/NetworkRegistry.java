// Plain stand-in for net.minecraftforge.network.NetworkRegistry, written for this project.
package net.minecraftforge.network;

public class NetworkRegistry {
}
