// Plain stand-in for net.minecraft.world.level.material.MapColor, written for this project.
package net.minecraft.world.level.material;

public class MapColor {
}
