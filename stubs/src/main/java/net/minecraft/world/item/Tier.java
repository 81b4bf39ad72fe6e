// Plain stand-in for net.minecraft.world.item.Tier, written for this project.
package net.minecraft.world.item;

public class Tier {
}
