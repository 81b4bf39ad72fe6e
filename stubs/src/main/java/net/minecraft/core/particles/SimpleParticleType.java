// Plain stand-in for net.minecraft.core.particles.SimpleParticleType, written for this project.
package net.minecraft.core.particles;

public class SimpleParticleType {
}
