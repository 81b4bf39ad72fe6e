// Plain stand-in for net.minecraft.world.entity.player.Inventory, written for this project.
package net.minecraft.world.entity.player;

public class Inventory {
}
