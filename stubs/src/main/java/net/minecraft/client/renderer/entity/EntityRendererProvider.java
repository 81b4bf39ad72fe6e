// Plain stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider, written for this project.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
