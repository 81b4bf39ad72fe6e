// Plain stand-in for net.minecraftforge.registries.DeferredRegister, written for this project.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
