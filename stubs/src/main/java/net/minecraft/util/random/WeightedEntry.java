// Plain stand-in for net.minecraft.util.random.WeightedEntry, written for this project.
package net.minecraft.util.random;

public interface WeightedEntry {
    Weight m_142631_();
}
