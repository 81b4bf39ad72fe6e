// Plain stand-in for net.minecraft.world.entity.projectile.Projectile, written for this project.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
