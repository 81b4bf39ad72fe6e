// Plain stand-in for net.minecraft.client.player.LocalPlayer, written for this project.
package net.minecraft.client.player;

public class LocalPlayer {
}
