// Plain stand-in for net.minecraft.core.particles.DustParticleOptions, written for this project.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
