// Plain stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent, written for this project.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /**
     * No getter exposes the player here, unlike the Forge event's getPlayer.
     */
    private final LocalPlayer player;

    public ClientPlayerNetworkEvent(LocalPlayer player) { this.player = player; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) { super(player); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(LocalPlayer player) { super(player); }
    }
}
