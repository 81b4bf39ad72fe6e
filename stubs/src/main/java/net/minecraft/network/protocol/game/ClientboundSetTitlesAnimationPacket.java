// Plain stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket, written for this project.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
