// Plain stand-in for net.minecraft.world.entity.MobCategory, written for this project.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE,MISC,MONSTER;
}
