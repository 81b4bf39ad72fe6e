// Plain stand-in for net.minecraftforge.common.util.LazyOptional, written for this project.
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
