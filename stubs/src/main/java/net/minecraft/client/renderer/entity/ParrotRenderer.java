// Plain stand-in for net.minecraft.client.renderer.entity.ParrotRenderer, written for this project.
package net.minecraft.client.renderer.entity;

public class ParrotRenderer {
}
