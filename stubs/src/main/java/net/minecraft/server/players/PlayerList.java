// Plain stand-in for net.minecraft.server.players.PlayerList, written for this project.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /**
     * Only adds the player, unlike Minecraft's, which also logs it in.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
