// Plain stand-in for net.minecraft.network.syncher.EntityDataAccessor, written for this project.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
