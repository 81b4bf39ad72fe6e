// Plain stand-in for net.minecraft.world.item.TooltipFlag, written for this project.
package net.minecraft.world.item;

public class TooltipFlag {
}
