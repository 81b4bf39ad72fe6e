/*
 * Carries one stat index from client to server. handle rejects a missing sender or an index
 * outside Stat.values(), then asks StatLogic to allocate to that stat and syncs only when the
 * result is OK.
 */
package com.quavovia.network;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.data.Stat;
import com.quavovia.data.StatLogic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端按下属性加点按钮 → 服务端。
 *
 * <p>客户端只发"意图 + 属性"，由 server 复核（越界的 Stat 序数直接忽略）。
 * 成功后 {@link ModNetwork#sync} 刷新客户端。
 */
public record StatPacket(byte stat) {

    public static void encode(StatPacket m, FriendlyByteBuf b) {
        b.writeByte(m.stat);
    }

    public static StatPacket decode(FriendlyByteBuf b) {
        return new StatPacket(b.readByte());
    }

    public static void handle(StatPacket m, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        // The byte is signed, so a value above 127 arrives negative and is caught by the < 0
        // check; indexes at or past the number of Stat values are dropped too.
        if (p == null || m.stat < 0 || m.stat >= Stat.values().length) {
            return;
        }
        ModCapabilities.get(p).ifPresent(data -> {
            // Any result other than OK leaves the client unsynced and gets no reply.
            if (StatLogic.allocate(p, data, Stat.values()[m.stat]) == StatLogic.Result.OK) {
                ModNetwork.sync(p);
            }
        });
    }
}
