// Plain stand-in for net.minecraft.world.entity.player.Player, written for this project.
package net.minecraft.world.entity.player;

public enum Player {
    PERSISTED_NBT_TAG;
}
