// Plain stand-in for net.minecraft.util.random.Weight, written for this project.
package net.minecraft.util.random;

public record Weight(int value) {
    public static Weight m_146282_(int value) {
        return new Weight(value);
    }

    public int m_146281_() {
        return value;
    }
}
