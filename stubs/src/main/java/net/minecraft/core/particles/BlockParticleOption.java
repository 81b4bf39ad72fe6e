// Plain stand-in for net.minecraft.core.particles.BlockParticleOption, written for this project.
package net.minecraft.core.particles;

public class BlockParticleOption {
}
