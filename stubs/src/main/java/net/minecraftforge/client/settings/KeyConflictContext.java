// Plain stand-in for net.minecraftforge.client.settings.KeyConflictContext, written for this project.
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

/** Where a key binding applies: anywhere, or in game with no screen open. */
public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL {
        public boolean isActive() { return true; }
    },
    IN_GAME {
        public boolean isActive() { return Minecraft.m_91087_().f_91080_ == null; }
    };
}
