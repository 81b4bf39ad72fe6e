// Plain stand-in for net.minecraft.world.entity.monster.Silverfish, written for this project.
package net.minecraft.world.entity.monster;

public class Silverfish {
}
