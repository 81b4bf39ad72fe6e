// Plain stand-in for net.minecraft.world.entity.animal.Parrot, written for this project.
package net.minecraft.world.entity.animal;

public class Parrot {
}
