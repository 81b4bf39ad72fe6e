// Plain stand-in for net.minecraft.commands.CommandSourceStack, written for this project.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permissionLevel,
                              MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.server = server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here, whereas Minecraft also broadcasts the message to operators
        // when it is true.
        tell(message.get());
    }

    public void sendFailure(Component message) {
        tell(message);
    }

    /** Messages reach the player the command came from. */
    private void tell(Component message) {
        // Messages to a source that is not a player are dropped here, whereas Minecraft passes
        // them to the console or other command source.
        if (entity instanceof ServerPlayer player) player.m_213846_(message);
    }
}
