// Plain stand-in for net.minecraft.core.particles.ParticleTypes, written for this project.
package net.minecraft.core.particles;

public class ParticleTypes {
}
