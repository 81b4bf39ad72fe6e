// Plain stand-in for net.minecraft.client.renderer.entity.HumanoidMobRenderer, written for this project.
package net.minecraft.client.renderer.entity;

public class HumanoidMobRenderer<T, U> {
}
