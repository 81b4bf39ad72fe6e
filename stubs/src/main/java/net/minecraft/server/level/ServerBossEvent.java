// Plain stand-in for net.minecraft.server.level.ServerBossEvent, written for this project.
package net.minecraft.server.level;

public class ServerBossEvent {
}
