/*
 * Swordsmith NPC that changes only the talk hook inherited from NpcEntity: when a player talks to
 * him, an OpenScreenPacket built with both arguments 0 is sent over the mod channel to that one
 * server player.
 */
package com.quavovia.npc;

import com.quavovia.network.ModNetwork;
import com.quavovia.network.OpenScreenPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/**
 * The swordsmith NPC. Talking to him opens the smith screen on the client.
 */
public class SmithEntity extends NpcEntity {

    public SmithEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void talk(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenScreenPacket(0, 0));
    }
}
