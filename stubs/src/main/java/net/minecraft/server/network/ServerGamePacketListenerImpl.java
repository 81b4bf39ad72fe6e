// Plain stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl, written for this project.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** The player's connection; packets that put text on the screen are kept as what the player is told. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9829_(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            f_9743_.tell("title", title.text());
        }
    }
}
