// Plain stand-in for net.minecraft.core.Registry, written for this project.
package net.minecraft.core;

public class Registry<T> {
}
