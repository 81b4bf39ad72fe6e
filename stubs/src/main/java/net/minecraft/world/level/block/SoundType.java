// Plain stand-in for net.minecraft.world.level.block.SoundType, written for this project.
package net.minecraft.world.level.block;

/** A block's sounds; no sound is ever played here, so only the name is kept. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood");
    public static final SoundType f_56742_ = new SoundType("stone");
    public static final SoundType f_154674_ = new SoundType("plant");

    private final String name;

    public SoundType(String name) { this.name = name; }

    public String toString() { return name; }
}
