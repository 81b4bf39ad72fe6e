// Plain stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay, written for this project.
package net.minecraftforge.client.gui.overlay;

public enum VanillaGuiOverlay {
    AIR_LEVEL,BOSS_EVENT_PROGRESS,HOTBAR,PLAYER_HEALTH;
}
