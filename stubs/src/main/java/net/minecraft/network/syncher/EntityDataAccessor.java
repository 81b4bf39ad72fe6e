// Plain stand-in for net.minecraft.network.syncher.EntityDataAccessor, written for this project.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
