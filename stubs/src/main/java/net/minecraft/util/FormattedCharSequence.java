// Plain stand-in for net.minecraft.util.FormattedCharSequence, written for this project.
package net.minecraft.util;

public class FormattedCharSequence {
}
