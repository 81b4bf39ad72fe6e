// Plain stand-in for net.minecraft.world.level.GameType, written for this project.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;
}
