// Plain stand-in for net.minecraft.world.entity.monster.Enemy, written for this project.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
