// Plain stand-in for net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket, written for this project.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
