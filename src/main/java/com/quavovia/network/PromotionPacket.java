/*
 * Sends a single rank number from server to client, written and read as one value. On the client
 * it goes to PromotionOverlay.show; on a dedicated server handle does nothing.
 */
package com.quavovia.network;

import com.quavovia.client.PromotionOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：晋升通知，客户端交给 PromotionOverlay 显示。
 */
public record PromotionPacket(int rank) {

    public static void encode(PromotionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.rank);
    }

    public static PromotionPacket decode(FriendlyByteBuf buf) {
        return new PromotionPacket(buf.m_130242_());
    }

    public static void handle(PromotionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PromotionOverlay.show(msg.rank));
    }
}
