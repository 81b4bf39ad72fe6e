/*
 * Tells the client to open one of the NPC screens, identified by a screen code and an extra
 * integer. Both values are written and read in screen, arg order, and handle passes them unchanged
 * to Screens.open, on the client only.
 */
package com.quavovia.network;

import com.quavovia.client.screen.Screens;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 → 客户端：打开某个 NPC 界面。
 *
 * <p>Screen 是客户端类，加载到 dedicated server 会崩，故分发封在 {@link Dist#CLIENT} 内。</p>
 */
public record OpenScreenPacket(int screen, int arg) {

    /**
     * The server sends these codes, and Screens.open decides what each one and its arg select.
     */
    public static final int SMITH = 0;
    public static final int MASTER = 1;
    public static final int ART_QUEST = 2;

    public static void encode(OpenScreenPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.screen);
        buf.m_130130_(msg.arg);
    }

    public static OpenScreenPacket decode(FriendlyByteBuf buf) {
        return new OpenScreenPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(OpenScreenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> Screens.open(msg.screen, msg.arg));
    }
}
