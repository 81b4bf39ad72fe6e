// Plain stand-in for net.minecraft.world.entity.animal.Wolf, written for this project.
package net.minecraft.world.entity.animal;

public class Wolf<T> {
}
