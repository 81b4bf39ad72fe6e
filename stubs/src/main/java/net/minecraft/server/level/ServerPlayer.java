// Plain stand-in for net.minecraft.server.level.ServerPlayer, written for this project.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The server's player: keeps what it is told, its game mode, and moves between levels. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    private GameType gameMode = GameType.SURVIVAL;
    /** What the player was told, in order: chat, action bar and title lines. */
    public final List<Told> told = new ArrayList<>();
    /** The boss bars this player sees (what the client's boss overlay shows). */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        // Starts at the origin facing yaw 0, where Minecraft places a new player at the level's
        // shared spawn point and angle.
        super(level, BlockPos.f_121853_, 0f, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }

    // -- messages -----------------------------------------------------------------

    public void tell(String kind, Component text) { told.add(new Told(kind, text)); }

    /**
     * Kept in told rather than sent to the client as Minecraft does.
     */
    @Override
    public void m_213846_(Component message) { tell("chat", message); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { tell(actionBar ? "action_bar" : "chat", message); }

    public record Told(String kind, Component text) {
        @Override
        public String toString() { return "[" + kind + "] " + text.getString(); }
    }

    // -- game mode ------------------------------------------------------------------

    public boolean m_143403_(GameType mode) {
        // Only the abilities change here; Minecraft also sends the new mode and abilities to the
        // client.
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        Abilities a = m_150110_();
        a.f_35937_ = mode == GameType.CREATIVE;
        a.instabuild = a.f_35937_;
        a.f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.f_35936_ = a.f_35934_;
        a.f_35935_ = mode == GameType.SPECTATOR;
        a.f_35938_ = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    // -- moving between levels --------------------------------------------------------

    /** Moves the player into the level (leaving its own one if that differs). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level == from) {
            m_7678_(x, y, z, yRot, xRot);
            return;
        }
        ResourceKey<Level> fromKey = from.m_46472_();
        from.removeEntity(this);
        m_284127_(level);
        m_7678_(x, y, z, yRot, xRot);
        level.addDuringTeleport(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8999_(level, x, y, z, yRot, xRot);
    }

    /**
     * The relative set is ignored here, so every coordinate is absolute; Minecraft adds the named
     * ones to the current position.
     */
    @Override
    public boolean m_264318_(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative,
                             float yRot, float xRot) {
        m_8999_(to, x, y, z, yRot, xRot);
        return true;
    }
}
