// Plain stand-in for net.minecraft.world.entity.monster.CaveSpider, written for this project.
package net.minecraft.world.entity.monster;

public class CaveSpider {
}
