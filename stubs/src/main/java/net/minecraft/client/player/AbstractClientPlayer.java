// Plain stand-in for net.minecraft.client.player.AbstractClientPlayer, written for this project.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
