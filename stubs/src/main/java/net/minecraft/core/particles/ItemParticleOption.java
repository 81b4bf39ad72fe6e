// Plain stand-in for net.minecraft.core.particles.ItemParticleOption, written for this project.
package net.minecraft.core.particles;

public class ItemParticleOption {
}
