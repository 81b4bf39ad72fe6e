// Plain stand-in for net.minecraft.world.item.alchemy.PotionUtils, written for this project.
package net.minecraft.world.item.alchemy;

public class PotionUtils {
}
