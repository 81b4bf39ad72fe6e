// Plain stand-in for net.minecraft.world.entity.decoration.ArmorStand, written for this project.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
