// Plain stand-in for net.minecraft.util.FormattedCharSequence, written for this project.
package net.minecraft.util;

/** A line of text ready to draw (no renderer draws it). */
public interface FormattedCharSequence {
    static FormattedCharSequence m_13714_(String text) {
        return new FormattedCharSequence() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
