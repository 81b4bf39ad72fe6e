// Plain stand-in for net.minecraft.world.level.ServerLevelAccessor, written for this project.
package net.minecraft.world.level;

public class ServerLevelAccessor {
}
