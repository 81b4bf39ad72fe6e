/*
 * Sets up the mod's single Forge SimpleChannel and registers each packet type on it with a
 * direction, an encoder and decoder, and a main-thread handler. It also provides sync, the path
 * the handlers use to push a player's full capability snapshot to that player's client. Packets
 * are sent on CHANNEL, so register must have run before any of them goes out. Both sides need the
 * same registrations in the same order, because message ids are assigned by position.
 */
package com.quavovia.network;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.SwordRules;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 网络通道 + 服务端→客户端无状态同步。
 *
 * <p>无状态：只发送 Capability 的 NBT 快照，接收端直接覆盖。状态变更后调用 `sync(player)`。</p>
 */
public final class ModNetwork {

    /** 协议版本；改包结构时递增，避免新旧客户端/服务端错配。 */
    private static final String PROTOCOL = "5";

    /**
     * The channel is named quavovia:main, and the version supplier and both acceptance checks use
     * the same PROTOCOL string, so the two sides connect only when their strings are equal.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("quavovia", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    public static void register() {
        // Ids come from this counter in call order: sync 0, choose faction 1, form action 2, fx 3,
        // stat 4, open screen 5, npc action 6, promotion 7. Inserting a registration in the middle
        // shifts every later id.
        int id = 0;
        CHANNEL.messageBuilder(SyncSlayerDataPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSlayerDataPacket::encode)
                .decoder(SyncSlayerDataPacket::decode)
                .consumerMainThread(SyncSlayerDataPacket::handle)
                .add();

        CHANNEL.messageBuilder(ChooseFactionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ChooseFactionPacket::encode)
                .decoder(ChooseFactionPacket::decode)
                .consumerMainThread(ChooseFactionPacket::handle)
                .add();

        CHANNEL.messageBuilder(FormActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(FormActionPacket::encode)
                .decoder(FormActionPacket::decode)
                .consumerMainThread(FormActionPacket::handle)
                .add();

        // 技能特效：server→client
        CHANNEL.messageBuilder(FxPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(FxPacket::encode)
                .decoder(FxPacket::decode)
                .consumerMainThread(FxPacket::handle)
                .add();

        // 属性加点：client→server
        CHANNEL.messageBuilder(StatPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(StatPacket::encode)
                .decoder(StatPacket::decode)
                .consumerMainThread(StatPacket::handle)
                .add();

        // NPC 界面：server→client 打开界面 + client→server 交互动作
        CHANNEL.messageBuilder(OpenScreenPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenScreenPacket::encode)
                .decoder(OpenScreenPacket::decode)
                .consumerMainThread(OpenScreenPacket::handle)
                .add();

        CHANNEL.messageBuilder(NpcActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(NpcActionPacket::encode)
                .decoder(NpcActionPacket::decode)
                .consumerMainThread(NpcActionPacket::handle)
                .add();

        // 晋升通知：server→client
        CHANNEL.messageBuilder(PromotionPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PromotionPacket::encode)
                .decoder(PromotionPacket::decode)
                .consumerMainThread(PromotionPacket::handle)
                .add();
    }

    /** 把该玩家的最新数据推给他自己的客户端，并标记为已同步。 */
    public static void sync(ServerPlayer player) {
        ModCapabilities.get(player).ifPresent(data -> {
            // The snapshot comes from data.save(), and the rules mask for the player's m_9236_()
            // is added to that tag just before sending.
            var tag = data.save();
            // 环境规则位掩码附在快照里，非 Capability 字段
            tag.m_128405_("KrdsRules", SwordRules.mask(player.m_9236_()));
            // The packet is addressed to this one player's connection only.
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SyncSlayerDataPacket(tag));
            // markSynced runs only when the capability is present and after the send call; a
            // player without the capability gets no packet and is not marked.
            data.markSynced();
        });
    }

    /**
     * The private constructor means the class is used only through its static members.
     */
    private ModNetwork() {
    }
}
