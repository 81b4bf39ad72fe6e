// Plain stand-in for net.minecraft.client.gui.components.LerpingBossEvent, written for this project.
package net.minecraft.client.gui.components;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** The client's copy of a boss bar. */
public class LerpingBossEvent extends BossEvent {
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.f_146638_ = progress;
    }
}
