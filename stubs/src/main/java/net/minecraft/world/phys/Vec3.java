// Plain stand-in for net.minecraft.world.phys.Vec3, written for this project.
package net.minecraft.world.phys;

public class Vec3 {
}
