// Plain stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer, written for this project.
package net.minecraft.client.renderer.entity;

public class LivingEntityRenderer<T, U> {
}
