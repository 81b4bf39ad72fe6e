// Plain stand-in for net.minecraftforge.common.MinecraftForge, written for this project.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game's bus: server, level, entity, player, tick and command events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
