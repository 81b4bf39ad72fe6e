// Plain stand-in for net.minecraft.util.valueproviders.UniformInt, written for this project.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
