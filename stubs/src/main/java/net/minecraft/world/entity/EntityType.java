// Plain stand-in for net.minecraft.world.entity.EntityType, written for this project.
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder {
    }
    public static class EntityFactory<T> {
    }
}
