// Plain stand-in for net.minecraft.network.protocol.Packet, written for this project.
package net.minecraft.network.protocol;

/** A message from server to client (here handed over in-process). */
public interface Packet<T> {
}
