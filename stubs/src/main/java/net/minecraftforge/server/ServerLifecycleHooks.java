// Plain stand-in for net.minecraftforge.server.ServerLifecycleHooks, written for this project.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

/** The running server, set by the host when it starts and cleared when it stops. */
public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
