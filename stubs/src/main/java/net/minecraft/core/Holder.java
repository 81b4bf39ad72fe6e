// Plain stand-in for net.minecraft.core.Holder, written for this project.
package net.minecraft.core;

public class Holder<T> {
    public static class Reference<T> {
    }
}
