// Plain stand-in for net.minecraftforge.client.settings.KeyConflictContext, written for this project.
package net.minecraftforge.client.settings;

public enum KeyConflictContext {
    IN_GAME;
}
