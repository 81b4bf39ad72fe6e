// Plain stand-in for net.minecraft.core.particles.ParticleTypes, written for this project.
package net.minecraft.core.particles;

/**
 * These types are plain objects named after their own fields and registered nowhere, whereas
 * Minecraft registers each particle type in its registry under a resource id.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("f_123744_");
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("f_123746_");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("f_123750_");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>("f_123752_");
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("f_123755_");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("f_123756_");
    public static final SimpleParticleType f_123758_ = new SimpleParticleType("f_123758_");
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("f_123759_");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("f_123760_");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("f_123762_");
    public static final SimpleParticleType f_123765_ = new SimpleParticleType("f_123765_");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("f_123766_");
    public static final SimpleParticleType f_123769_ = new SimpleParticleType("f_123769_");
    public static final SimpleParticleType f_123771_ = new SimpleParticleType("f_123771_");
    public static final SimpleParticleType f_123774_ = new SimpleParticleType("f_123774_");
    public static final SimpleParticleType f_123777_ = new SimpleParticleType("f_123777_");
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("f_123783_");
    public static final SimpleParticleType f_123784_ = new SimpleParticleType("f_123784_");
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("f_123789_");
    public static final SimpleParticleType f_123790_ = new SimpleParticleType("f_123790_");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("f_123794_");
    public static final SimpleParticleType f_123795_ = new SimpleParticleType("f_123795_");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("f_123796_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("f_123797_");
    public static final SimpleParticleType f_123798_ = new SimpleParticleType("f_123798_");
    public static final SimpleParticleType f_123799_ = new SimpleParticleType("f_123799_");
    public static final SimpleParticleType f_123804_ = new SimpleParticleType("f_123804_");
    public static final SimpleParticleType f_123808_ = new SimpleParticleType("f_123808_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("f_123813_");
    public static final SimpleParticleType f_123815_ = new SimpleParticleType("f_123815_");
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("f_175821_");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("f_175830_");
    public static final SimpleParticleType f_175833_ = new SimpleParticleType("f_175833_");
    public static final SimpleParticleType f_235902_ = new SimpleParticleType("f_235902_");
    public static final SimpleParticleType f_276452_ = new SimpleParticleType("f_276452_");
}
