// Plain stand-in for net.minecraft.core.registries.Registries, written for this project.
package net.minecraft.core.registries;

public class Registries {
}
