// Plain stand-in for net.minecraft.nbt.FloatTag, written for this project.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(TAG_FLOAT, value);
    }

    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }
}
