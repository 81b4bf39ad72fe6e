// Plain stand-in for net.minecraft.client.renderer.entity.player.PlayerRenderer, written for this project.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
