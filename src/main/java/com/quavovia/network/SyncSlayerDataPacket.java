/*
 * Sent by ModNetwork.sync. The tag is written and read as one NBT value, and handle acts only on
 * the client.
 */
package com.quavovia.network;

import com.quavovia.client.ClientSlayerState;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** 服务端推送：整份 SlayerData 的 NBT 快照，客户端直接覆盖本地镜像。 */
public record SyncSlayerDataPacket(CompoundTag tag) {

    public static void encode(SyncSlayerDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.tag);
    }

    public static SyncSlayerDataPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null tag from the buffer is replaced by an empty one, so applySync never receives
        // null.
        return new SyncSlayerDataPacket(tag == null ? new CompoundTag() : tag);
    }

    public static void handle(SyncSlayerDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // 客户端专属逻辑隔离：server 侧不触碰客户端代码
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSlayerState.applySync(msg.tag));
    }
}
