// Plain stand-in for the client half of a single-player game (its player and level mirror the server's), written for this project.
package net.minecraftforge.fml.loading;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

/** The client as the launcher runs it: each client tick its player takes on the server player's state. */
final class StandInClient {
    private StandInClient() {
    }

    /** The client joins: a level like the player's, a local player in it, then ClientPlayerNetworkEvent.LoggingIn. */
    static void logIn(ServerPlayer player) {
        respawn(player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(Minecraft.m_91087_().f_91074_));
    }

    /** A new local player (at login and after a respawn) in a level like the player's. */
    static void respawn(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(levelFor(player.m_284548_()), player.m_36316_());
        mc.setPlayer(local);
        mc.f_91073_.m_7967_(local);
        mirror(player);
    }

    private static ClientLevel levelFor(ServerLevel level) {
        ClientLevel client = new ClientLevel(level.m_46472_(), level.m_6042_(), level.m_7328_());
        Minecraft.m_91087_().setLevel(client);
        return client;
    }

    /** One client tick between the ClientTickEvents: the local player's tick, the mirror, then a frame. */
    static void tick(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_8119_();
        mirror(player);
        frame();
    }

    /** A frame of the open screen (some screens set their buttons' labels and states as they draw). */
    static void frame() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(new GuiGraphics(), 0, 0, 0f);
    }

    /** The server's view reaches the client: level and time, position, health, inventory, abilities. */
    static void mirror(ServerPlayer player) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        ServerLevel level = player.m_284548_();
        if (mc.f_91073_.m_46472_() != level.m_46472_()) {
            local.m_284127_(levelFor(level));
            mc.f_91073_.m_7967_(local);
        }
        mc.f_91073_.setGameTime(level.m_46467_());
        mc.f_91073_.setDayTime(level.m_46468_());
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        local.m_20256_(player.m_20184_());
        local.m_20260_(player.m_6047_());
        local.f_19797_ = player.f_19797_;
        local.m_21153_(player.m_21223_());
        copy(player.m_150109_().f_35974_, local.m_150109_().f_35974_);
        copy(player.m_150109_().f_35975_, local.m_150109_().f_35975_);
        copy(player.m_150109_().f_35976_, local.m_150109_().f_35976_);
        local.m_150109_().f_35977_ = player.m_150109_().f_35977_;
        Abilities from = player.m_150110_(), to = local.m_150110_();
        to.f_35934_ = from.f_35934_;
        to.f_35935_ = from.f_35935_;
        to.f_35936_ = from.f_35936_;
        to.f_35937_ = from.f_35937_;
        to.f_35938_ = from.f_35938_;
    }

    private static void copy(List<ItemStack> from, List<ItemStack> to) {
        for (int i = 0; i < from.size(); i++) {
            if (!ItemStack.m_41728_(from.get(i), to.get(i)) || from.get(i).m_41613_() != to.get(i).m_41613_()) {
                to.set(i, from.get(i).m_41777_());
            }
        }
    }

    /** The client sees the block the player clicks as the server has it. */
    static void mirrorBlock(ServerLevel level, BlockPos pos) {
        Minecraft.m_91087_().f_91073_.m_7731_(pos, level.m_8055_(pos), 3);
    }

    /** The client leaves the world: ClientPlayerNetworkEvent.LoggingOut, then no player or level. */
    static void logOut() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91074_));
        mc.m_91152_(null);
        mc.setPlayer(null);
        mc.setLevel(null);
    }
}
