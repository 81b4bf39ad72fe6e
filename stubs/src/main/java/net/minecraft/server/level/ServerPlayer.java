// Plain stand-in for net.minecraft.server.level.ServerPlayer, written for this project.
package net.minecraft.server.level;

public class ServerPlayer {
}
