// Plain stand-in for net.minecraft.world.entity.monster.Zombie, written for this project.
package net.minecraft.world.entity.monster;

public class Zombie {
}
