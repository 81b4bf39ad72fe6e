// Plain stand-in for net.minecraft.core.particles.ParticleOptions, written for this project.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
