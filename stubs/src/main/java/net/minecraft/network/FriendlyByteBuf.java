// Plain stand-in for net.minecraft.network.FriendlyByteBuf, written for this project.
package net.minecraft.network;

public class FriendlyByteBuf {
}
