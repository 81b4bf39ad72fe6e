// Plain stand-in for net.minecraft.world.InteractionResultHolder, written for this project.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
