// Plain stand-in for net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket, written for this project.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
