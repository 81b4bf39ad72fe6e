// Plain stand-in for net.minecraft.core.particles.SimpleParticleType, written for this project.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) {
        super(name);
    }
}
