// Plain stand-in for net.minecraft.server.level.ServerLevel, written for this project.
package net.minecraft.server.level;

public class ServerLevel {
}
